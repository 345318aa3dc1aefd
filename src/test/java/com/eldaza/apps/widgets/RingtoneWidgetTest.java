/*
 * Drives the ringtone home-screen widget end to end. Widgets are created in Robolectric's widget
 * manager, configured through the configure screen, and tapped on their play/stop button, while a
 * shadow applies partial updates to the shown views. A create listener collects every MediaPlayer
 * in creation order, and each tap's result is checked through the player's state, the button's
 * icon resource and the stored "playing" ringtone.
 */
package com.eldaza.apps.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.RingtonePrefs;

import com.bestappsfree.musicringtonesfreedownload.R;
import com.eldaza.apps.MediaPlayerReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testsupport.AppState;
import testsupport.WidgetHostShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class RingtoneWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Filled in creation order, so players.get(n) is the (n+1)-th player made during the test,
     * including one made by a timer broadcast.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // As on a device, a full update stands for the widget's whole view from then on.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every data source reports a 60000 ms duration with no preparation delay, so a sound ends
        // after 60 s of looper time; this is why a test idles 61 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Adds a widget as the home screen does: the provider draws it, the configure screen opens. */
    private int addWidget(int choice) throws Exception {
        int id = widgets.createWidget(RingtoneWidgetProvider.class, R.layout.layout_widget);
        Intent configure = new Intent(app, RingtoneWidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<RingtoneWidgetConfigureActivity> controller = Robolectric.buildActivity(RingtoneWidgetConfigureActivity.class, configure).setup();
        RecyclerView list = controller.get().findViewById(R.id.widgetList);
        // The list fills from a background load, so AppState.until polls the looper until all four
        // bundled rows are shown.
        AppState.until(() -> list.getChildCount() == 4);
        // The row index follows the bundled order: 0 is morning_bell and 2 is soft_chime, as the
        // assertions show.
        list.getChildAt(choice).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        // A configure screen must return RESULT_OK carrying the same widget id and then finish, or
        // the host would drop the widget.
        assertEquals(id, shadowOf(controller.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(controller.get().isFinishing());
        return id;
    }

    private ImageView button(int id) {
        return widgets.getViewFor(id).findViewById(R.id.btn_play_pause);
    }

    private int icon(int id) {
        // Compares by the resource id the drawable was created from, so the value can be checked
        // against R.drawable.ic_play or ic_stop.
        return shadowOf(button(id).getDrawable()).getCreatedFromResId();
    }

    private void tap(int id) {
        button(id).performClick();
        // Lets the broadcast and other work posted by the click run before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addingAWidgetStoresTheChosenRingtoneAndDrawsItsPlayButton() throws Exception {
        int id = addWidget(2);
        // The default 0 would mean nothing was stored for this widget's key.
        assertEquals(R.raw.soft_chime, RingtonePrefs.instance.getInt(app, RingtoneWidgetProvider.ringtoneKey(id), 0, RingtoneWidgetProvider.PREFS));
        assertEquals(R.drawable.ic_play, icon(id));

        // Widget id 99 was never created, so this configure screen is meant to end cancelled.
        Intent configure = new Intent(app, RingtoneWidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 99);
        Activity backedOut = Robolectric.buildActivity(RingtoneWidgetConfigureActivity.class, configure).setup().get();
        RecyclerView list = backedOut.findViewById(R.id.widgetList);
        AppState.until(() -> list.getChildCount() == 4);
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(1).performClick();
        // A pick here does not finish the screen, and backing out leaves RESULT_CANCELED.
        assertFalse(backedOut.isFinishing());
        backedOut.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backedOut).getResultCode());
    }

    @Test
    public void tappingAWidgetPlaysItsRingtoneAndShowsStopEvenWhileATimerSoundPlays() throws Exception {
        int id = addWidget(2);
        // A timer sound starts first and becomes players.get(0); the widget tap then makes
        // players.get(1), and both are asserted to be playing.
        app.sendBroadcast(new Intent(app, MediaPlayerReceiver.class).setAction("actionPlayTimer")
                .putExtra("extraRingtoneResId", String.valueOf(R.raw.morning_bell)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isPlaying());
        tap(id);

        assertTrue(players.get(1).isPlaying());
        // The widget plays its ringtone through an android.resource URI built from the package
        // name and raw resource id.
        assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.soft_chime),
                shadowOf(players.get(1)).getDataSource());
        assertEquals(R.drawable.ic_stop, icon(id));
        assertEquals(String.valueOf(R.raw.soft_chime), RingtonePrefs.instance.getPlayingWidgetRingtone(app));
    }

    @Test
    public void tappingAgainStopsAnotherWidgetTakesOverAndAnEndedSoundResetsTheIcon() throws Exception {
        int first = addWidget(2);
        int second = addWidget(0);
        tap(first);
        tap(first);
        assertEquals(R.drawable.ic_play, icon(first));
        // A second tap on the same widget stops and releases the player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        tap(first);
        // players.get(1) belongs to first and players.get(2) to second; once second takes over,
        // first's icon goes back to play.
        tap(second);
        assertEquals(R.drawable.ic_play, icon(first));
        assertEquals(R.drawable.ic_stop, icon(second));
        assertTrue(players.get(2).isPlaying());
        assertEquals(String.valueOf(R.raw.morning_bell), RingtonePrefs.instance.getPlayingWidgetRingtone(app));

        // 61 s passes the 60 s duration, so completion resets second's icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(R.drawable.ic_play, icon(second));

        tap(first);
        // Error codes 1 and -1004 are MediaPlayer's MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO; the
        // failed playback must also reset the icon.
        shadowOf(players.get(3)).invokeErrorListener(1, -1004);
        assertEquals(R.drawable.ic_play, icon(first));
    }

    @Test
    public void theSystemsUpdateDrawsEachWidgetWithItsStoredRingtone() {
        int[] ids = widgets.createWidgets(RingtoneWidgetProvider.class, R.layout.layout_widget, 2);
        RingtonePrefs.instance.putInt(app, RingtoneWidgetProvider.ringtoneKey(ids[0]), R.raw.digital_beep, RingtoneWidgetProvider.PREFS);
        // Stored before the update broadcast so that the provider's update reads them for each
        // widget.
        RingtonePrefs.instance.putInt(app, RingtoneWidgetProvider.ringtoneKey(ids[1]), R.raw.retro_phone, RingtoneWidgetProvider.PREFS);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, RingtoneWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        shadowOf(Looper.getMainLooper()).idle();

        tap(ids[1]);
        assertEquals(String.valueOf(R.raw.retro_phone), RingtonePrefs.instance.getPlayingWidgetRingtone(app));
        tap(ids[0]);
        assertEquals(String.valueOf(R.raw.digital_beep), RingtonePrefs.instance.getPlayingWidgetRingtone(app));
    }
}
