/*
 * Robolectric tests that place a score widget on a simulated home screen, run the ScoreService
 * that its provider starts, and check the widget's text and the next scheduled update alarm. Each
 * test begins with addWidget, then calls runScoreService, which takes the next started-service
 * intent. Feed answers come from the Feeds rule, and a test overrides one path with answer before
 * the run that should see it.
 */
package com.vallavel.widget.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.vallavel.adeptsports.Feeds;
import com.vallavel.adeptsports.MiniSettings;
import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ScoreWidgetTest {

    /**
     * JUnit only applies rules held in public fields.
     */
    @Rule
    public final Feeds feeds = new Feeds();

    private Application app;
    private AppWidgetManager manager;
    private int widgetId;

    /** Adds a score widget to the home screen, as the launcher does. */
    @Before
    public void addWidget() {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        // Robolectric's createWidget builds the provider and sends it an update; runScoreService
        // relies on that update having started the service.
        widgetId = shadowOf(manager).createWidget(ScoreWidgetProvider.class, R.layout.widget_layout);
    }

    @Test
    public void updateDrawsTheServedGameAndSchedulesTheNextOne() throws Exception {
        runScoreService();

        View widget = shadowOf(manager).getViewFor(widgetId);
        assertEquals("Adepts (1-1)", text(widget, R.id.list_item_schedule_team_name));
        assertEquals("Pilots (1-1)", text(widget, R.id.list_item_schedule_opponent_name));
        assertEquals("14", text(widget, R.id.list_item_schedule_team_score));
        assertEquals("7", text(widget, R.id.list_item_schedule_opponent_score));
        assertEquals("LIVE NOW", text(widget, R.id.list_item_schedule_result));
        assertEquals("Q2\n07:31", text(widget, R.id.list_item_schedule_datetime));
        // A live game schedules the next update 60000 ms (one minute) ahead.
        assertNextUpdateIn(60000L);
    }

    @Test
    public void byeWeekShowsBye() throws Exception {
        feeds.answer("/feeds/game_for_game_day.json", 200,
                "{\"is_bye\":true,\"date\":\"09/27\",\"status\":\"UPCOMING\",\"type\":\"REGULAR\",\"week_text\":\"Week 4\"}");
        runScoreService();

        View widget = shadowOf(manager).getViewFor(widgetId);
        assertEquals("Bye", text(widget, R.id.list_item_schedule_result));
        assertEquals("09/27", text(widget, R.id.list_item_schedule_datetime));
        assertEquals("", text(widget, R.id.list_item_schedule_team_name));
        // A bye schedules the next update 900000 ms (fifteen minutes) ahead.
        assertNextUpdateIn(900000L);
    }

    @Test
    public void unreachableFeedLeavesTheWidgetAsItWas() throws Exception {
        runScoreService();
        // The 404 is set only after the first run, so the first run draws the default feed and
        // only the second run fails.
        feeds.answer("/feeds/game_for_game_day.json", 404, "");
        // The update that WidgetAlarm scheduled reaches the provider, which starts the service again.
        alarms().getNextScheduledAlarm().operation.send();
        TestApp.settle(200);
        runScoreService();

        View widget = shadowOf(manager).getViewFor(widgetId);
        assertEquals("Adepts (1-1)", text(widget, R.id.list_item_schedule_team_name));
        assertEquals("LIVE NOW", text(widget, R.id.list_item_schedule_result));
        // After the failed run, the first run's text stays, and the next update is 900000 ms ahead
        // rather than 60000.
        assertNextUpdateIn(900000L);
    }

    /** Runs the service that the provider asked to start, as Android would, until it stops itself. */
    private void runScoreService() throws InterruptedException {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        // Only the first widget id is checked, since the test adds just one.
        assertEquals(widgetId, started.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
        assertEquals(MiniSettings.getWidgetUpdateUrl(app), started.getStringExtra(ScoreService.GAMEDAY_URL));
        ScoreService service = Robolectric.buildService(ScoreService.class, started).create().startCommand(0, 1).get();
        // Polls up to 100 times and stops once the service calls stopSelf; if it never does, the
        // loop just ends and the callers' asserts decide.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            TestApp.settle(100);
        }
    }

    private void assertNextUpdateIn(long millis) {
        // The 10000 ms tolerance absorbs time spent during the run: with elapsedRealtime 5000 and
        // millis 60000, any trigger from 55000 to 75000 passes.
        assertEquals(SystemClock.elapsedRealtime() + millis, alarms().getNextScheduledAlarm().triggerAtTime, 10000);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
