// Stand-in for the support-v4 preference fragment (absent from support-v4 23.2.1): hands on to preferencefragment 0.1.1's port of it.
package android.support.v4.preference;

public abstract class PreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
}
