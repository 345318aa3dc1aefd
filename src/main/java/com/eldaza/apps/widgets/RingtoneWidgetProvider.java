package com.eldaza.apps.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.ads.RingtonePrefs;

import com.bestappsfree.musicringtonesfreedownload.R;
import com.eldaza.apps.MediaPlayerReceiver;

/**
 * The home-screen widget: a play button that sends "actionPlay" with the widget's ringtone to
 * MediaPlayerReceiver. Each widget's raw resource id is stored by its configure screen.
 */
public final class RingtoneWidgetProvider extends AppWidgetProvider {
    static final String PREFS = "widgets";

    static String ringtoneKey(int appWidgetId) {
        return "widgetRingtoneResId" + appWidgetId;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            update(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Draws the widget with the play icon; the request code is the widget id, so each widget
     * keeps its own extras.
     */
    static void update(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        int resId = RingtonePrefs.instance.getInt(context, ringtoneKey(appWidgetId), 0, PREFS);
        Intent play = new Intent(context, MediaPlayerReceiver.class)
                .setAction("actionPlay")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .putExtra("extraRingtoneResId", String.valueOf(resId));
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
        views.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_play);
        views.setOnClickPendingIntent(R.id.btn_play_pause, PendingIntent.getBroadcast(context, appWidgetId, play,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
