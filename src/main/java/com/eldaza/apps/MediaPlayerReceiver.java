/*
 * Plays ringtone resources for home-screen widgets in response to broadcasts. An "actionPlay"
 * intent toggles the tapped widget's ringtone, while "actionPlayTimer" plays a given ringtone
 * without touching widgets or preferences. One static MediaPlayer is shared by all receiver
 * instances: each playback releases the old player, builds a new one, loads an android.resource
 * URI and prepares it asynchronously, with this instance as its prepared, error and completion
 * listener. The tapped widget's play/stop icon is swapped through partial widget updates. The
 * ringtone being played is recorded in RingtonePrefs so a later tap can tell whether it hit the
 * same one.
 */
package com.eldaza.apps;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import app.ads.RingtonePrefs;

import com.eldaza.apps.widgets.RingtoneWidgetProvider;
import com.bestappsfree.musicringtonesfreedownload.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MediaPlayerReceiver extends BroadcastReceiver implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	
	/**
	 * Static so the player outlives the receiver instance that started it, letting any later
	 * broadcast stop or replace it. At most one exists, because createMediaPlayer releases the old
	 * one first.
	 */
	private static MediaPlayer mediaPlayer;
	/**
	 * Set at the start of each onReceive; getContext throws until then.
	 */
	public Context context;
	public static final MediaPlayerReceiverCompanion Companion = new MediaPlayerReceiverCompanion(null);
	/**
	 * Taken from the broadcast's extras. If a broadcast carries no extras, these keep whatever the
	 * instance already held (0 and null on a new instance).
	 */
	private int widgetId;
	/**
	 * Raw resource ID as a decimal string. It is parsed with Integer.parseInt before playing and
	 * also compared against the stored playing ringtone.
	 */
	private String ringtoneResId;
	
	/**
	 * Releasing the previous player before replacing it frees its native resources. The new player
	 * is tagged as music media, so it plays on the media stream.
	 */
	private void createMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
		AudioAttributes attrs = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build();
		if (mediaPlayer != null) {
			mediaPlayer.setAudioAttributes(attrs);
		}
	}
	
	/**
	 * Reset puts the player in its idle state, which setDataSource requires. prepareAsync returns
	 * at once and playback begins in onPrepared. Any exception thrown during setup is printed and
	 * not rethrown.
	 */
	private void playLocalTrack(Uri uri) {
		Log.d("MediaPlayerReceiver", "playLocalTrack()");
		try {
			resetPlayer();
			if (mediaPlayer != null) {
				mediaPlayer.setDataSource(getContext(), uri);
			}
			if (mediaPlayer != null) {
				mediaPlayer.setOnPreparedListener(this);
			}
			if (mediaPlayer != null) {
				mediaPlayer.setOnErrorListener(this);
			}
			if (mediaPlayer != null) {
				mediaPlayer.setOnCompletionListener(this);
			}
			if (mediaPlayer != null) {
				mediaPlayer.prepareAsync();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decides between stopping and starting, using a case-sensitive substring test on the stored
	 * value. Example: with ringtone "7" playing and "7" stored, tapping "7" resets that widget's
	 * icon and releases the player. Tapping "9" instead resets every widget's icon, then starts
	 * "9" and stores it. With nothing playing, the tapped ringtone starts directly.
	 */
	private void togglePlayback() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			// The ringtone that is already playing was tapped again: stop it
			String playing = RingtonePrefs.instance.getPlayingWidgetRingtone(getContext());
			// With no widget sound stored yet (a timer sound plays), the tapped one is another ringtone
			if (playing != null && StringsKt.contains(playing, ringtoneResId, false)) {
				showPlayImageForWidget();
				resetPlayer();
				stopPlayer();
			}
			else {
				// Clearing all icons first removes the stop icon from the widget that was playing,
				// whose ID this instance does not hold.
				showPlayImageOnAllWidgets();
				if (ringtoneResId != null) {
					showStopImageForWidget();
					createMediaPlayer();
					// The new player must exist before playLocalTrack resets and loads it; the
					// preference is written after playback setup has been attempted.
					playLocalTrack(getResourceUri(Integer.parseInt(ringtoneResId)));
					RingtonePrefs.instance.setPlayingWidgetRingtone(ringtoneResId, getContext());
				}
			}
		}
		else if (ringtoneResId != null) {
			showStopImageForWidget();
			createMediaPlayer();
			playLocalTrack(getResourceUri(Integer.parseInt(ringtoneResId)));
			RingtonePrefs.instance.setPlayingWidgetRingtone(ringtoneResId, getContext());
		}
	}
	
	/**
	 * Unlike resetPlayer, this releases the player and clears the static field, so the next
	 * playback must go through createMediaPlayer.
	 */
	private void stopPlayer() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
			}
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = null;
	}
	
	private void showPlayImageOnAllWidgets() {
		Log.d("MediaPlayerReceiver", "Set all widgets to play image");
		RemoteViews remoteViews = new RemoteViews(getContext() != null ? getContext().getPackageName(): null, R.layout.layout_widget);
		remoteViews.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_play);
		ComponentName widget = new ComponentName(getContext(), RingtoneWidgetProvider.class);
		// A partial update only sets the play icon, so every widget of this provider keeps its
		// click intent and the rest of its views.
		AppWidgetManager manager = AppWidgetManager.getInstance(getContext());
		manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(widget), remoteViews);
	}
	
	/**
	 * Targets only the widget ID from the last broadcast handled by this instance.
	 */
	private void showPlayImageForWidget() {
		Log.d("MediaPlayerReceiver", "Set play image for widget ID " + widgetId);
		RemoteViews remoteViews = new RemoteViews(getContext() != null ? getContext().getPackageName(): null, R.layout.layout_widget);
		remoteViews.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_play);
		AppWidgetManager.getInstance(getContext()).partiallyUpdateAppWidget(widgetId, remoteViews);
	}
	
	private void showStopImageForWidget() {
		Log.d("MediaPlayerReceiver", "Set stop image for widget ID " + widgetId);
		RemoteViews remoteViews = new RemoteViews(getContext() != null ? getContext().getPackageName(): null, R.layout.layout_widget);
		remoteViews.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_stop);
		AppWidgetManager.getInstance(getContext()).partiallyUpdateAppWidget(widgetId, remoteViews);
	}
	
	/**
	 * stop() is called only while playing; reset() then returns the player to idle so it can take
	 * a new data source or be released.
	 */
	private void resetPlayer() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
			}
		}
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
	}
	
	/**
	 * Runs on the receiver instance that set itself as listener, so widgetId is the one from the
	 * tap that started playback. The icon flips back to play and the player is released.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		showPlayImageForWidget();
		resetPlayer();
		stopPlayer();
	}
	
	/**
	 * Builds a log message from the two codes. Example: what MEDIA_ERROR_UNKNOWN with extra
	 * MEDIA_ERROR_IO gives "Unknown error in media player: i/o error". Any what code other than
	 * unknown or server-died gives an empty prefix, and an unlisted extra adds nothing.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d("MediaPlayerReceiver", "onError()");
		String whatMessage = "";
		if (what != MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
				whatMessage = "Media server died";
			}
		}
		else {
			whatMessage = "Unknown error in media player";
		}
		String actual_error = whatMessage;
		switch (extra) {
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				actual_error = actual_error + ": unsupported playback";
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				actual_error = actual_error + ": malformed stream";
				break;
			case MediaPlayer.MEDIA_ERROR_IO:
				actual_error = actual_error + ": i/o error";
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				actual_error = actual_error + ": timed out";
				break;
			case MediaPlayer.MEDIA_ERROR_SYSTEM:
				actual_error = actual_error + ": low-level system error";
				break;
		}
		Log.e("MediaPlayerReceiver", actual_error);
		showPlayImageForWidget();
		// Returning false reports the error as unhandled, which makes MediaPlayer call
		// onCompletion next, releasing the player.
		return false;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d("MediaPlayerReceiver", "onPrepared()");
		// Called once prepareAsync finishes loading the data source.
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intrinsics.checkNotNullParameter(context, "context");
		Log.d("MediaPlayerReceiver", "onReceive");
		// Must come first, because every helper below reads the context through getContext.
		setContext(context);
		Bundle extras = intent != null ? intent.getExtras(): null;
		if (extras != null) {
			this.widgetId = extras.getInt("appWidgetId", 0);
			// A missing key yields an empty string rather than null.
			this.ringtoneResId = extras.getString("extraRingtoneResId", "");
		}
		Log.d("MediaPlayerReceiver", "widget ID is: " + this.widgetId);
		if (Intrinsics.areEqual(intent != null ? intent.getAction(): null, "actionPlay")) {
			togglePlayback();
		}
		else if (Intrinsics.areEqual(intent != null ? intent.getAction(): null, "actionPlayTimer")) {
			// The timer path stops whatever sound is playing, widget or not. It leaves widget
			// icons and the stored ringtone untouched and reads the ID straight from the intent.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				resetPlayer();
				stopPlayer();
			}
			createMediaPlayer();
			String resId = intent.getStringExtra("extraRingtoneResId");
			if (resId != null) {
				playLocalTrack(getResourceUri(Integer.parseInt(resId)));
			}
		}
	}
	
	/**
	 * Throws an uninitialized-property exception instead of returning null when onReceive has not
	 * yet set the context.
	 */
	public final Context getContext() {
		Context context = this.context;
		if (context != null) {
			return context;
		}
		Intrinsics.throwUninitializedPropertyAccessException("context");
		return null;
	}
	
	public final Uri getResourceUri(Integer resId) {
		Uri uri = Uri.parse("android.resource://" + getContext().getPackageName() + '/' + resId);
		Intrinsics.checkNotNullExpressionValue(uri, "parse(\"android.resource:…ext.packageName}/$resId\")");
		return uri;
	}
	
	public final void setContext(Context context) {
		Intrinsics.checkNotNullParameter(context, "<set-?>");
		this.context = context;
	}
	
	/**
	 * Holds no state or methods; the constructor taking a marker only delegates to the private
	 * one.
	 */
	public static final class MediaPlayerReceiverCompanion {
		
		private MediaPlayerReceiverCompanion() {
		}
		
		public MediaPlayerReceiverCompanion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
