/*
 * Runs when a widget is added. It reads the widget id from the launching intent and lists all
 * ringtones through RingtoneListViewModel. On a tap it stores that ringtone's raw resource id
 * under the widget's key in the widgets preferences. It then draws the widget with
 * RingtoneWidgetProvider.update and returns RESULT_OK with the id.
 */
package com.eldaza.apps.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.RingtonePrefs;
import app.menu2.WidgetListAdapter;
import app.ringtone.download.RingtoneListViewModel;

import com.bestappsfree.musicringtonesfreedownload.R;
import com.eldaza.apps.data.Ringtone;

/**
 * Chooses the ringtone of a widget being added: the bundled ringtones are listed, and the one
 * tapped is stored for the widget, which is then drawn.
 */
public final class RingtoneWidgetConfigureActivity extends AppCompatActivity implements WidgetListAdapter.WidgetClickListener {
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private WidgetListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Backing out leaves the widget unplaced
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_widget_configure);
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without a widget id there is nothing to configure, and the result stays canceled.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        adapter = new WidgetListAdapter(this);
        RecyclerView list = findViewById(R.id.widgetList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // The list follows the table and refreshes whenever the ringtones change.
        new ViewModelProvider(this).get(RingtoneListViewModel.class).getAllRingtones().observe(this, adapter::setWidgets);
    }

    @Override
    public void onItemSelected(int position) {
        Ringtone ringtone = adapter.getWidgetAt(position);
        if (ringtone == null) {
            return;
        }
        // getIdentifier gives 0 for an unknown name, which is also the value update reads when
        // nothing is stored.
        int resId = getResources().getIdentifier(ringtone.getLocationOriginal(), "raw", getPackageName());
        RingtonePrefs.instance.putInt(this, RingtoneWidgetProvider.ringtoneKey(appWidgetId), resId, RingtoneWidgetProvider.PREFS);
        // Drawn here because the widget host sends no first update to a widget that has a
        // configure screen.
        RingtoneWidgetProvider.update(this, AppWidgetManager.getInstance(this), appWidgetId);
        // The host places the widget only on RESULT_OK with its id.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        finish();
    }
}
