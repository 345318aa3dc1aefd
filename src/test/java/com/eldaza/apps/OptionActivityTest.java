/*
 * Opens OptionActivity through a kept ActivityController with a ringtone extra and drives each of
 * its actions against the media store from MediaStoreProvider, along with contacts, alarms,
 * permissions, dialogs and ads. launch() sets controller and activity, which the helpers and later
 * steps read, so it must run first. Most checks wait for a toast, dialog, snackbar or started
 * intent because the actions complete after the tap returns.
 */
package com.eldaza.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.ads.RingtonePrefs;

import com.bestappsfree.musicringtonesfreedownload.R;
import com.eldaza.apps.data.Ringtone;
import com.eldaza.apps.data.RingtoneRepository;
import com.google.android.gms.ads.AdView;

import io.blackbox_vision.wheelview.view.WheelView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import testsupport.AppState;
import testsupport.ContactsProvider;
import testsupport.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MediaStoreProvider mediaStore;
    private ActivityController<OptionActivity> controller;
    private OptionActivity activity;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        mediaStore = MediaStoreProvider.register();
    }

    /**
     * A null ringtone leaves the extra out, which the last test uses to reach the stored-index
     * fallback.
     */
    private OptionActivity launch(Ringtone ringtone) {
        Intent intent = new Intent(app, OptionActivity.class);
        if (ringtone != null) {
            intent.putExtra("extraRingtone", ringtone);
        }
        controller = Robolectric.buildActivity(OptionActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /**
     * Uses the repository's first ringtone.
     */
    private OptionActivity launch() {
        return launch(new RingtoneRepository(app).getRingtone(0));
    }

    private void tapAndAwaitToast(int viewId, int toastId) throws InterruptedException {
        // Clears earlier toasts first, so a toast with the same text from a previous step cannot
        // satisfy the wait.
        ShadowToast.reset();
        activity.findViewById(viewId).performClick();
        awaitToast(toastId);
    }

    private void awaitToast(int toastId) throws InterruptedException {
        AppState.until(() -> app.getString(toastId).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Sets the WRITE_SETTINGS app-op for this app's uid; the tests switch it between errored and
     * allowed.
     */
    private void setWriteSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Reads the system default for a sound type; the tests expect null for a type the app has not
     * set.
     */
    private static Uri defaultSound(int type) {
        return RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void phoneRingtoneIsCopiedThenSetOnceWriteAccessIsGranted() throws Exception {
        // With the app-op errored, the tap does not set the ringtone and instead starts the
        // write-settings screen for a result.
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        launch().findViewById(R.id.ringtoneLayout).performClick();
        AppState.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertNull(defaultSound(RingtoneManager.TYPE_RINGTONE));

        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        // After access is allowed, the delivered result together with a pause and resume leads to
        // the complete toast.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        controller.pause().resume();
        awaitToast(R.string.complete);

        Uri copy = defaultSound(RingtoneManager.TYPE_RINGTONE);
        // The copy lives under Ringtones/ plus the package name and is flagged as a ringtone.
        assertEquals("Ringtones/" + app.getPackageName(), mediaStore.row(copy).getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(1, (int) mediaStore.row(copy).getAsInteger(MediaStore.Audio.Media.IS_RINGTONE));
    }

    @Test
    public void notificationAndAlarmSoundsAreSetFromTheirOwnCopies() throws Exception {
        launch();
        // The two taps end with different toasts, and each type gets its own media row with its
        // own flag, leaving the phone ringtone unset.
        tapAndAwaitToast(R.id.notificationLayout, R.string.complete);
        tapAndAwaitToast(R.id.alarmLayout, R.string.sound_added_to_alarm_list);

        Uri notification = defaultSound(RingtoneManager.TYPE_NOTIFICATION);
        Uri alarm = defaultSound(RingtoneManager.TYPE_ALARM);
        assertEquals(1, (int) mediaStore.row(notification).getAsInteger(MediaStore.Audio.Media.IS_NOTIFICATION));
        assertEquals(1, (int) mediaStore.row(alarm).getAsInteger(MediaStore.Audio.Media.IS_ALARM));
        assertNull(defaultSound(RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void contactRingtoneIsWrittenToThePickedContact() throws Exception {
        ContactsProvider contacts = ContactsProvider.register();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        launch().findViewById(R.id.contactLayout).performClick();
        AppState.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The contact picker is started for a result with request code 103, against which the
        // results below are delivered.
        assertEquals(103, pick.requestCode);

        // A cancelled pick leaves the contact's CUSTOM_RINGTONE unset.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(contacts.contact.get(ContactsContract.Contacts.CUSTOM_RINGTONE));

        ShadowToast.reset();
        activity.findViewById(R.id.contactLayout).performClick();
        pick = shadowOf(activity).getNextStartedActivityForResult();
        // After picking the provider's CONTACT, its CUSTOM_RINGTONE holds the URI of a media copy
        // flagged as a ringtone.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(ContactsProvider.CONTACT));
        awaitToast(R.string.complete);
        Uri copy = Uri.parse(contacts.contact.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals(1, (int) mediaStore.row(copy).getAsInteger(MediaStore.Audio.Media.IS_RINGTONE));
    }

    @Test
    public void timerPlaysTheSoundAtTheChosenDelay() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        launch().findViewById(R.id.timerLayout).performClick();
        AppState.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView wheel = dialog.findViewById(R.id.timerWheel);
        // The wheel opens with child 2 selected, showing 15 sec.
        assertTrue(wheel.getChildAt(2).isSelected());
        assertEquals("15 sec", ((TextView) wheel.getChildAt(2)).getText().toString());

        wheel.getChildAt(0).performClick();
        long now = System.currentTimeMillis();
        dialog.findViewById(R.id.okButton).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // Child 0 yields a delay of about 5000 ms; now is read just before OK, and the 1000 ms
        // tolerance covers the time in between.
        assertEquals(5000, alarm.triggerAtTime - now, 1000);

        // a cancelled pick is forgotten: the reopened wheel's 15 sec is what OK schedules
        activity.findViewById(R.id.timerLayout).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.timerWheel)).getChildAt(9).performClick();
        dialog.findViewById(R.id.cancelButton).performClick();
        activity.findViewById(R.id.timerLayout).performClick();
        now = System.currentTimeMillis();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(15000, alarm.triggerAtTime - now, 1000);
        // The alarm's PendingIntent carries the play-timer action, and the receiver is handed that
        // same intent below.
        Intent timer = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("actionPlayTimer", timer.getAction());

        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Gives the morning_bell resource URI a 1000 ms length so the shadow player can prepare
        // and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.morning_bell),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // onReceive is called directly with the saved intent instead of waiting for the alarm; the
        // first player created must be playing once the looper runs.
        new MediaPlayerReceiver().onReceive(app, timer);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void withoutExactAlarmsTheTimerWaitsForTheSystemSetting() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        launch().findViewById(R.id.timerLayout).performClick();
        // Without exact-alarm permission, the tap shows a snackbar whose action opens the system
        // setting instead of the dialog.
        AppState.until(() -> findSnackbarAction() != null);
        findSnackbarAction().performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, settings.intent.getAction());
        // No dialog has been shown yet, so the timer dialog waits for the setting.
        assertNull(ShadowDialog.getLatestDialog());

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Once exact alarms are allowed, the returned result opens the timer dialog with its
        // wheel.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.timerWheel));
    }

    private View findSnackbarAction() {
        // Returns null until a snackbar with an action is attached to this activity's window.
        return activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
    }

    @Test
    public void widgetSoundIsStoredAndTheGuideShown() throws Exception {
        launch().findViewById(R.id.widgetLayout).performClick();
        AppState.until(() -> ShadowDialog.getLatestDialog() != null);

        // The widget sound URI is stored in default shared preferences and points at a media row
        // flagged as a ringtone.
        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("prefWidgetRingtone", null);
        assertEquals(1, (int) mediaStore.row(Uri.parse(stored)).getAsInteger(MediaStore.Audio.Media.IS_RINGTONE));
        TextView guide = ShadowDialog.getLatestDialog().findViewById(R.id.widgetGuideText);
        assertTrue(guide.getText().toString().contains(app.getString(R.string.app_name)));
    }

    @Test
    public void refusedPermissionsAreToldAndTheRationaleAsksAgain() throws Exception {
        launch();
        // With a rationale due, tapping the contact action shows a snackbar whose action requests
        // READ_CONTACTS with request code 2.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        activity.findViewById(R.id.contactLayout).performClick();
        AppState.until(() -> findSnackbarAction() != null);
        findSnackbarAction().performClick();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        int[] denied = {PackageManager.PERMISSION_DENIED};
        // A denial while the rationale is still due gives the plain denied toast; once no
        // rationale is due, the same denial counts as never ask again.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_CONTACTS}, denied);
        assertEquals(app.getString(R.string.permission_storage_denied), ShadowToast.getTextOfLatestToast());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, false);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_CONTACTS}, denied);
        assertEquals(app.getString(R.string.permission_storage_never_ask_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratePromptFollowsACompletedActionUntilAnswered() throws Exception {
        launch();
        tapAndAwaitToast(R.id.notificationLayout, R.string.complete);
        // The rate prompt appears within two seconds of looper time after a completed action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Not now lets the prompt return after the next completion.
        prompt.findViewById(R.id.btnNotNow).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        tapAndAwaitToast(R.id.notificationLayout, R.string.complete);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Yes opens this package's store details page, and the last check shows no prompt follows
        // after that.
        prompt.findViewById(R.id.btnYes).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        tapAndAwaitToast(R.id.notificationLayout, R.string.complete);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // getLatestDialog still returns the prompt answered above, so its not showing means no new
        // prompt opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backShowsTheInterstitialOnEverySecondReturn() {
        // MainActivity is set up first, which, as MainActivityTest shows, leaves an interstitial
        // held by the shared fetcher.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Four returns alternate: on returns 1 and 3 back finishes at once, while on 2 and 4 an
        // interstitial shows first and the screen finishes only after the looper runs.
        for (int returns = 1; returns <= 4; returns++) {
            main.pause().stop();
            launch().onBackPressed();
            // with an ad shown the screen finishes only once it is dismissed
            assertEquals(returns % 2 == 1, activity.isFinishing());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            // MainActivity returns to the foreground between returns, as it would once the options
            // screen closes.
            main.restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The banner is the first child of adContainer, and its width is the screen width in dp,
        // truncated: for example 1080 px at density 2.625 gives 411.
        AdView banner = (AdView) ((ViewGroup) activity.findViewById(R.id.adContainer)).getChildAt(0);
        float density = app.getResources().getDisplayMetrics().density;
        assertEquals((int) (app.getResources().getDisplayMetrics().widthPixels / density), banner.getAdSize().getWidth());
        assertEquals(app.getString(R.string.banner_ad_id), banner.getAdUnitId());
    }

    @Test
    public void withoutAnExtraTheLastClickedRingtoneIsShownAndAMissingSoundIsAnError() throws Exception {
        // Index 2 in the settings prefs names soft_chime, which is shown when no extra is given.
        RingtonePrefs.instance.putInt(app, "clickedRingtoneIndex", 2, "settings");
        launch(null);
        assertEquals("soft_chime", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());

        // A ringtone whose sound cannot be found makes the ringtone action end with error_msg.
        launch(new Ringtone("gone", "", 0, "gone", "", "", "", false, false));
        tapAndAwaitToast(R.id.ringtoneLayout, R.string.error_msg);
    }
}
