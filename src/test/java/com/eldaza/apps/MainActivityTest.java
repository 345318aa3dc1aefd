/*
 * Launches MainActivity under Robolectric and checks its ringtone list, preview playback, the rows
 * that open other screens, the side menu and the interstitial held by AdFetcher.companion.
 * launch() may run more than once in a test, replacing activity and list each time. nextStarted()
 * consumes the application's started intents one per call, so each call sees the next intent in
 * start order.
 */
package com.eldaza.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdFetcher;
import app.ads.RingtonePrefs;
import app.menu2.RingtoneListAdapter;

import com.bestappsfree.musicringtonesfreedownload.R;
import com.eldaza.apps.data.Ringtone;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppState;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Web page expected from the footer row and the last menu group whenever no activity resolves
     * the market: link.
     */
    private static final String DEVELOPER_PAGE = "https://play.google.com/store/apps/developer?id=Example-Dev";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    private void launch() throws InterruptedException {
        activity = Robolectric.setupActivity(MainActivity.class);
        list = activity.findViewById(R.id.ringtoneList);
        // Waits for six adapter items and six attached child views, because row() finds holders
        // only for bound, attached positions.
        AppState.until(() -> list.getAdapter().getItemCount() == 6 && list.getChildCount() == 6);
    }

    private RecyclerView.ViewHolder row(int position) {
        return list.findViewHolderForAdapterPosition(position);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void listShowsTheRingtonesAnAdRowAndTheFooterLast() throws Exception {
        launch();
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        // Positions 0 to 2 and 4 are ringtone rows, 3 is the ad row and 5 the footer, so the
        // fourth ringtone sits at adapter position 4.
        assertEquals(List.of(0, 0, 0, 1, 0, 4), types);
        assertEquals("retro_phone", ((TextView) row(4).itemView.findViewById(R.id.songname)).getText().toString());
        assertEquals("Placeholder ad", ((TextView) row(3).itemView.findViewById(R.id.adHeadline)).getText().toString());
        assertEquals(View.VISIBLE, row(3).itemView.findViewById(R.id.nativeAdView).getVisibility());

        // With the active network cleared, a fresh launch hides the ad row's native ad view.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch();
        assertEquals(View.GONE, row(3).itemView.findViewById(R.id.nativeAdView).getVisibility());
    }

    @Test
    public void previewPlaysTheRowSoundUntilTappedAgainOrEnded() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created, in order; each gets 60 s of media and no preparation
        // delay.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        launch();
        RingtoneListAdapter adapter = (RingtoneListAdapter) list.getAdapter();

        row(0).itemView.findViewById(R.id.btnPlayStop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isPlaying());
        // The playing row reports view type 3 instead of the plain 0.
        assertEquals(3, adapter.getItemViewType(0));
        // the playing row runs frames 3 to 43 (Robolectric cuts the endless repeat short)
        assertEquals(3f, ((RingtoneListAdapter.RingtoneViewHolder) row(0)).getPlayStopButton().getMinFrame(), 0f);

        // A second tap on the same row stops it: the type returns to 0 and the player is released
        // to END.
        row(0).itemView.findViewById(R.id.btnPlayStop).performClick();
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        shadowOf(Looper.getMainLooper()).idle();
        // Starting row 1 while row 0 plays leaves only row 1 playing; players.get(2) is the third
        // player, after the first preview and the replay of row 0.
        row(0).itemView.findViewById(R.id.btnPlayStop).performClick();
        row(1).itemView.findViewById(R.id.btnPlayStop).performClick();
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(3, adapter.getItemViewType(1));
        assertTrue(players.get(2).isPlaying());
        // Idling 61 s passes the 60 s media length, so completion returns row 1 to type 0 without
        // a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(0, adapter.getItemViewType(1));
    }

    @Test
    public void aRowOrItsOptionButtonOpensOptionsWithThatRingtone() throws Exception {
        launch();
        row(4).itemView.performClick();
        Intent options = nextStarted();
        assertEquals(OptionActivity.class.getName(), options.getComponent().getClassName());
        assertEquals("retro_phone", options.<Ringtone>getParcelableExtra("extraRingtone").getFileName());
        // The stored index counts ringtones, not adapter rows: position 4 minus the ad row at 3
        // gives 3.
        assertEquals(3, RingtonePrefs.instance.getInt(app, "clickedRingtoneIndex", -1, "settings"));

        row(1).itemView.findViewById(R.id.ringtoneOption).performClick();
        assertEquals("digital_beep", nextStarted().<Ringtone>getParcelableExtra("extraRingtone").getFileName());
        // Row 1 lies above the ad row, so its index stays 1.
        assertEquals(1, RingtonePrefs.instance.getInt(app, "clickedRingtoneIndex", -1, "settings"));
    }

    @Test
    public void moreAppsOpensTheDeveloperStorePage() throws Exception {
        launch();
        row(5).itemView.performClick();
        assertEquals(DEVELOPER_PAGE, nextStarted().getDataString());

        // Once an activity resolves the market intent, the footer opens that intent instead of the
        // web page.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Example-Dev"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        row(5).itemView.performClick();
        assertEquals("market://developer?id=Example-Dev", nextStarted().getDataString());
    }

    @Test
    public void sideMenuShowsTheAppItsGuidesAndItsActions() throws Exception {
        launch();
        assertEquals(app.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.txtAppName)).getText().toString());
        assertEquals("2.33", ((TextView) activity.findViewById(R.id.txtAppVersion)).getText().toString());
        ExpandableListView menu = activity.findViewById(R.id.expandableList);
        ExpandableListAdapter groups = menu.getExpandableListAdapter();
        // Among the group children, 0 holds the alarm guide, 1 the widget guide as HTML naming the
        // app, and 2 starts with the license text.
        assertEquals(6, groups.getGroupCount());
        assertEquals(app.getString(R.string.alarm_sound_text_guide), groups.getChild(0, 0));
        String widgetGuide = (String) groups.getChild(1, 0);
        assertTrue(widgetGuide.contains(app.getString(R.string.app_name) + " widget.<br>"));
        assertTrue(((String) groups.getChild(2, 0)).startsWith(app.getString(R.string.widget_license_details)));
        // With group 0 collapsed, flat position 1 is group 1, and the click expands it.
        menu.performItemClick(null, 1, 1);
        assertTrue(menu.isGroupExpanded(1));

        // Flat positions now count the expanded group's one child row, so 4, 5 and 6 reach groups
        // 3, 4 and 5: privacy page, share text and developer page.
        menu.performItemClick(null, 4, 3);
        assertEquals("https://publisher.example/privacy-policy/", nextStarted().getDataString());
        menu.performItemClick(null, 5, 4);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.share_template, app.getString(R.string.app_name), app.getPackageName()),
                share.getStringExtra(Intent.EXTRA_TEXT));
        menu.performItemClick(null, 6, 5);
        assertEquals(DEVELOPER_PAGE, nextStarted().getDataString());

        // With activity checking on, starting an intent that no activity handles throws, and the
        // menu shows error_msg instead.
        shadowOf(app).checkActivities(true);
        menu.performItemClick(null, 4, 3);
        assertEquals(app.getString(R.string.error_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInterstitialForTheOptionsScreenIsLoadedOnce() throws Exception {
        launch();
        InterstitialAd held = AdFetcher.companion.getInterstitialAd();
        assertNotNull(held);
        // The second launch keeps the held interstitial rather than loading another, because the
        // fetcher is shared across activities.
        launch();
        assertSame(held, AdFetcher.companion.getInterstitialAd());
    }
}
