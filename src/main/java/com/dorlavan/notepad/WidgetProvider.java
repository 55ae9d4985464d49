/*
 * Draws each note widget from the settings stored in "widget_preference" and removes those
 * settings when widgets are deleted. updateWidget loads the note with the stored id and shows its
 * title and body, with checklist notes struck through. A tap opens the note in EditActivity, and
 * the body is hidden behind a lock view when an app password exists. It runs for each id in
 * onUpdate, for every placed widget in updateAllWidgets, and directly from WidgetConfigActivity
 * after settings change.
 */
package com.dorlavan.notepad;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.dorlavan.notepad.childactivity.EditActivity;
import com.dorlavan.notepad.smallclass.NoteList;

public class WidgetProvider extends AppWidgetProvider {

	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int []appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int widgetId : appWidgetIds) updateWidget(context, appWidgetManager, widgetId);
    }

	/**
	 * Removes all four per-widget keys that WidgetConfigActivity writes for each deleted id.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		SharedPreferences.Editor editor = context.getSharedPreferences("widget_preference", Context.MODE_PRIVATE).edit();
		for (int widgetId : appWidgetIds) {
			editor.remove(widgetId + "_color");
			editor.remove(widgetId + "_color_text");
			editor.remove(widgetId + "_size_text");
			editor.remove(widgetId + "_id");
		}
		editor.apply();
	}

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        SharedPreferences sp = context.getSharedPreferences("widget_preference", Context.MODE_PRIVATE);
        // -1 stands for a widget with no saved note; no note matches it, so the default title and
        // an empty body are shown.
        long noteId = sp.getLong(widgetId + "_id", -1);

        NoteList notes = new NoteList();
        // The id is a long, so the concatenated condition always compares _id with a number.
        notes.loadNotes(context, "_id = " + noteId, null);

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);
        PendingIntent pendingIntent;
        CharSequence description = "";
		String title = context.getString(R.string.widget_view_title_to_notes);

		if (!notes.isEmpty()) {
		    title = notes.get(0).title;
            description = notes.get(0).description;
            // Checklist notes go through NoteAdapter.applyStrikethrough so that their body is
            // styled the same way on the widget.
            if (notes.get(0).checklist == 1) {
                description = NoteAdapter.applyStrikethrough(notes.get(0).description);
            }

			Intent editIntent = new Intent(context, EditActivity.class);
			editIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			editIntent.putExtra("EditActivity.note.in", notes.get(0));
			// Using the widget id as request code keeps each widget's PendingIntent distinct,
			// since extras alone do not tell them apart. FLAG_UPDATE_CURRENT puts the note as it is
			// now into an existing one.
			pendingIntent = PendingIntent.getActivity(context, widgetId, editIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else {
			pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		}
        views.setOnClickPendingIntent(R.id.widgetLayoutMessages, pendingIntent);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isBlocked = !preferences.getString("password_app", "").isEmpty();

		// устанавливаем заглушка - замок!
		views.setViewVisibility(R.id.lockLayout, isBlocked ? View.VISIBLE : View.GONE);
        // Only the body is blanked when locked; the title below is still set and shown.
        views.setTextViewText(R.id.widgetTextMessages, isBlocked ? "" : description);

		// устанавливаем настроки внешнего вида
        int sizeText = sp.getInt(widgetId + "_size_text", 14);
        // The text color falls back to the app's description color, and then to the black
        // resource.
        int textColor = sp.getInt(widgetId + "_color_text", preferences.getInt("pref_main_color_descr", ContextCompat.getColor(context, R.color.black)));
        views.setTextColor(R.id.widgetTextMessages, textColor);
		views.setFloat(R.id.widgetTextMessages, "setTextSize", sizeText);

        // An empty title hides both the title and the strip behind it; otherwise the strip is
        // filled with the text color.
        if (title.length() == 0) {
			views.setViewVisibility(R.id.widgetTextInvisibleForeground, View.GONE);
			views.setViewVisibility(R.id.widgetTextNotesTitle, View.GONE);
        }
        else {
			views.setViewVisibility(R.id.widgetTextInvisibleForeground, View.VISIBLE);
			views.setViewVisibility(R.id.widgetTextNotesTitle, View.VISIBLE);
            views.setTextViewText(R.id.widgetTextNotesTitle, title);
            views.setTextColor(R.id.widgetTextNotesTitle, textColor);
            views.setFloat(R.id.widgetTextNotesTitle, "setTextSize", sizeText);
			views.setInt(R.id.widgetTextInvisibleForeground, "setBackgroundColor", textColor);
        }

        // The background is an ARGB color; its alpha byte is applied separately below, so
        // 0x80FFFFFF draws white at alpha 128, about half opacity.
        int backColor = sp.getInt(widgetId + "_color", Color.BLACK);
        views.setImageViewResource(R.id.iv_drawable, R.drawable.round_widget);
        // Change the shaped image's color.
        views.setInt(R.id.iv_drawable, "setColorFilter", backColor);
        // Change its opacity.
        views.setInt(R.id.iv_drawable, "setAlpha", Color.alpha(backColor));

        appWidgetManager.updateAppWidget(widgetId, views);
    }

	/**
	 * Redraws every placed instance of this widget, for example after notes or settings change.
	 */
	public static void updateAllWidgets(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		for (int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetManager, appWidgetId);
		}
	}
}
