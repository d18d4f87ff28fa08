// Stand-in for the Jalvilix player SDK configuration (not served by any registry): default settings, video fitted to the view.
package com.jalvilix.androidsdk.integration;

public class JalvilixConfig {
    public static class Ui {
        public boolean isCropToFit;
    }

    private static final JalvilixConfig sInstance = new JalvilixConfig();

    public final Ui ui = new Ui();

    public static JalvilixConfig getInstance() {
        return sInstance;
    }
}
