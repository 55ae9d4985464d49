/*
 * Runs the app's settings screen and offers one static helper that styles note text from those
 * settings. The fragment wires preference clicks to lock setup and reset, a sync description
 * screen, two color pickers, and export or import of notes as text files. Export and import both
 * ask for the storage write permission first. The shared exportMode flag, set by whichever
 * preference was clicked, tells onPermissionGranted whether to open the backup or the restore
 * folder chooser. applyTextStyle reads the font, size, style and color values stored here and
 * applies them to a note's title or body view.
 */
package com.dorlavan.notepad;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.dorlavan.notepad.childactivity.EditActivity;
import com.dorlavan.notepad.smallactivity.LockActivity;
import com.dorlavan.shared_lib.UiUtils;
import com.dorlavan.shared_lib.colorpickerdialog.ColorPickerDialog;
import com.dorlavan.shared_lib.old.ApplicationGlobal;
import com.dorlavan.shared_lib.old.FileChooser;
import com.dorlavan.shared_lib.old.SettingsActivity;
import com.dorlavan.shared_lib.old.SyncDescrActivityOld;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

public class PreferencesActivity extends SettingsActivity {
    /**
     * Listens for changes only on pref_set_lock; other preferences get click listeners in
     * onCreate.
     */
    public static class SettingsFragment extends SettingsActivity.SettingsFragment implements Preference.OnPreferenceChangeListener {
        /**
         * Set to true by the export preference and to false by the import preference just before
         * the permission request, then read when the permission is granted; it keeps its last
         * value between requests.
         */
        private boolean exportMode;

        /**
         * Builds the backup text for the cursor's current row: a header line of key=value fields,
         * with "<***>" before the first field and after each one, then the description. For
         * example, type 0, title "Shop", bg_color "-1", not important, folder "Home" gives
         * "<***>type=0<***>title=Shop<***>bg_color=-1<***>is_important=0<***>folder_name=Home", a
         * newline and the body. restoreNotes parses exactly this layout, so a change to the
         * separator or a key must be made there too.
         */
        private String noteToText(Cursor cursor) {
            String text = "";
            text += "<***>type=" + cursor.getInt(cursor.getColumnIndex("type")) + "<***>";
            text += "title=" + cursor.getString(cursor.getColumnIndex("title")) + "<***>";
            text += "bg_color=" + cursor.getString(cursor.getColumnIndex("bg_color")) + "<***>";
            text += "is_important=" + cursor.getInt(cursor.getColumnIndex("is_important")) + "<***>";
            // The folder name comes from the join in backupNotes; a note with no folder gets no
            // folder_name field, and its header ends with the separator.
            if (!cursor.isNull(cursor.getColumnIndex("name"))) {
                text += "folder_name=" + cursor.getString(cursor.getColumnIndex("name"));
            }
            text += "\n";
            text += cursor.getString(cursor.getColumnIndex("description"));
            return text;
        }

        /**
         * Stops with an error toast when external storage is not mounted; otherwise opens a folder
         * chooser at the last path used and passes the chosen folder to backupNotes.
         */
        private void chooseBackupFolder() {
            if (!isExternalStorageMounted()) {
                UiUtils.showErrorToast(getActivity(), getString(R.string.external_storage_not_available_error));
                return;
            }

            FileChooser fileChooser = new FileChooser(
                    // контекст активности
                    getActivity(),

                    FileChooser.FileChooserMode.fFolderChoose,
                    new FileChooser.FileSelectListener() {
                        @Override
                        public void onFileSelected(File file) {
                            // Only a folder goes on; a chosen plain file is ignored without a
                            // message.
                            if (!file.isDirectory()) return;

                            backupNotes(file);
                        }
                    }
            );

            // путь по-умолчанию
            fileChooser.open(prefs.getString("pref_last_path_backup", ""));
        }

        /**
         * Writes every note whose is_del is not 1 to its own file named "<sanitized
         * title>_(<id>).txt", in a new subfolder named by the current timestamp under the chosen
         * folder. The id suffix keeps notes with equal titles in separate files. A failing note
         * shows a toast and clears success, but the loop goes on with the remaining notes. The
         * chosen folder is stored as the next default path, and the success toast shown, only when
         * every note was written.
         */
        private void backupNotes(File file) {
            boolean success = true;

            // Each run writes into its own timestamp-named subfolder, so a restore has to be
            // pointed at that subfolder, not at the folder chosen here.
            String path = file.getPath() + File.separator + UiUtils.getTimestamp();
            SQLiteDatabase db = NotesDatabaseHelper.getDatabase(getActivity());
            Cursor cursor = db.rawQuery("select notes.*, folders.name from notes left join folders on(uuid_folder = folders.uuid) where is_del != 1", null);
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String fileName = UiUtils.sanitizeFileName(cursor.getString(
                        cursor.getColumnIndex("title"))) + "_(" + id + ").txt";

                File noteFile = new File(path, fileName);

                // The first missing file creates the timestamp folder with mkdirs; later calls
                // find the folder already present and do nothing.
                if (!noteFile.exists()) {
                    File fileFolders = new File(path);
                    fileFolders.mkdirs();
                }

                FileWriter fileWriter = null;
                try {
                    noteFile.createNewFile();
                    fileWriter = new FileWriter(noteFile);
                    BufferedWriter buffer = new BufferedWriter(fileWriter);
                    buffer.write(noteToText(cursor));
                    // Closing the BufferedWriter flushes the text into the file; the finally block
                    // then closes the FileWriter again, which has no further effect.
                    buffer.close();
                } catch (Throwable exception) {
                    UiUtils.showErrorToast(getActivity(), exception.toString());
                    success = false;
                } finally {
                    try {
                        if (fileWriter != null) fileWriter.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // The cursor is closed before the database taken at the top of the method is released;
            // getFolderUuid keeps the same pairing.
            cursor.close();
            NotesDatabaseHelper.releaseDatabase();

            // After any failure the last path is left unchanged and no success message appears;
            // the per-note error toasts are the only report.
            if (!success) return;

            prefs.edit()
                    .putString("pref_last_path_backup", file.getAbsolutePath())
                    .apply();

            ((ApplicationGlobal) getActivity().getApplication()).trackEvent("Создание резервной копии");
            UiUtils.showToast(getActivity(), getString(R.string.backup_create_notes_success));
        }

        /**
         * Uses the same storage check and the same last-path default as the backup chooser, then
         * hands the chosen folder to restoreNotes.
         */
        private void chooseRestoreFolder() {
            if (!isExternalStorageMounted()) {
                UiUtils.showErrorToast(getActivity(), getString(R.string.external_storage_not_available_error));
                return;
            }

            FileChooser fileChooser = new FileChooser(
                    // контекст активности
                    getActivity(),

                    FileChooser.FileChooserMode.fFolderChoose,
                    new FileChooser.FileSelectListener() {
                        @Override
                        public void onFileSelected(File file) {
                            if (!file.isDirectory()) return;

                            restoreNotes(file);
                        }
                    }
            );

            fileChooser.open(prefs.getString("pref_last_path_backup", ""));
        }

        /**
         * Reads each .txt file directly inside the chosen folder, without going into subfolders,
         * and inserts each one as a new note. A file whose first line starts with "<***>" is
         * parsed as a header written by noteToText. Any other text file becomes a note titled by
         * its file name, with the whole text as its body and the default note color. Every
         * restored note gets a fresh uuid and the current time, and nothing here checks for notes
         * that already exist.
         */
        private void restoreNotes(File path) {
            boolean success = true;

            File[] files = path.listFiles();
            // listFiles returns null when the path is not a readable directory; an existing empty
            // folder gives an empty array, inserts nothing and reports success.
            if (files == null) {
                UiUtils.showErrorToast(getActivity(), getString(R.string.restore_backup_error_folder_empty));
                return;
            }

            for (File file : files) {
                String fileName = file.getName();

                // Skips subfolders and files without a ".txt" suffix; the suffix check is
                // case-sensitive, so ".TXT" files are skipped.
                if (!file.isFile() || !fileName.endsWith(".txt")) continue;

                String text = "";
                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Lines are rejoined with "\n", so "\r\n" line endings become "\n" and the
                        // text always ends with a newline.
                        text += line + "\n";
                    }
                    inputStreamReader.close();
                    bufferedReader.close();
                } catch (Exception exception) {
                    // A file that can't be read whole is skipped, and the restore reports failure.
                    success = false;
                    continue;
                } finally {
                    try {
                        if (inputStream != null) inputStream.close();
                    } catch (IOException ignored) {
                    }
                }

                // split drops trailing empty strings, so a file holding only blank lines gives no
                // elements and is skipped; an empty file gives one empty line and is restored as a
                // plain note with an empty body.
                ArrayList<String> lines = new ArrayList<>(Arrays.asList(text.split("\n")));
                int lineCount = lines.size();
                if (lineCount == 0) continue;

                ContentValues values = new ContentValues();

                // The title defaults to empty so a header without a usable title field still
                // inserts a value.
                if (lines.get(0).startsWith("<***>")) {
                    values.put("title", "");
                    // The leading separator produces an empty first element, which fails the
                    // two-part check below. "type=0" becomes ["type", "0"]. A field with an empty
                    // value ("title=") splits into one part, and a value containing "=" splits
                    // into three or more; both are dropped.
                    String[] param_array = lines.get(0).split("<\\*\\*\\*>");
                    for (String param : param_array) {
                        String[] param_data = param.split("=");
                        if (param_data.length == 2) {
                            if (param_data[0].equals("folder_name")) {
                                // The folder name is replaced by the uuid of a folder with that
                                // name, which getFolderUuid creates or brings back from deletion
                                // when needed.
                                values.put("uuid_folder", getFolderUuid(param_data[1]));
                                continue;
                            }
                            // Every other key is used as a column name as it stands, so header
                            // keys have to match the notes table columns for the insert to
                            // succeed.
                            values.put(param_data[0], param_data[1]);
                        }
                    }
                    text = "";
                    // The lines after the header are joined back as the body, each followed by
                    // "\n".
                    for (int i = 1; i < lineCount; i++) {
                        text += lines.get(i) + "\n";
                    }
                    values.put("description", text);
                }
                else {
                    // replace removes every ".txt" in the name, not only the suffix, so
                    // "a.txt.txt" gives the title "a".
                    values.put("title", file.getName().replace(".txt", ""));
                    values.put("description", text);
                    values.put("bg_color", ContextCompat.getColor(getActivity(), R.color.note_default));
                }
                // Both date columns get the restore time, so a restored note does not keep the
                // dates it had when it was backed up.
                long currentTime = Calendar.getInstance().getTimeInMillis();
                values.put("date_modified", currentTime);
                values.put("data_changed", currentTime);

                // присваиваем заметке uuid
                values.put("uuid", UUID.randomUUID().toString());

                // A failed insert marks the run as failed, but the remaining files are still
                // inserted, and notes already inserted stay.
                if (NotesDatabaseHelper.insertRow(getActivity(), "notes", values) == -1) success = false;
            }
            // Unlike backup, a restore reports all failures with a single error toast at the end.
            if (!success) {
                UiUtils.showErrorToast(getActivity(), getString(R.string.restore_backup_error));
                return;
            }
            prefs.edit()
                    .putString("pref_last_path_backup", path.getAbsolutePath())
                    .apply();

            ((ApplicationGlobal) getActivity().getApplication()).trackEvent("Восстановление резервной копии");
            UiUtils.showToast(getActivity(), getString(R.string.restore_backup_success));
        }

        /**
         * Looks up a folder by exact name and takes the uuid of the first row found. A found
         * folder with a non-null date_deleted is passed back to saveFolder with its own uuid to
         * restore it. When no row matches, saveFolder is called with an empty uuid and its return
         * value is used as the new folder's uuid. As a result, notes that share a folder name all
         * map to the same folder once the first one has created it.
         */
        private String getFolderUuid(String name) {
            SQLiteDatabase db = NotesDatabaseHelper.getDatabase(getActivity());
            Cursor cursor = db.query("folders",
                    null, "name = ?", new String[]{name}, null, null, null);

            String uuidFolder;
            if (cursor != null && cursor.moveToNext()) {
                uuidFolder = cursor.getString(cursor.getColumnIndex("uuid"));
                boolean isDeleted = !cursor.isNull(cursor.getColumnIndex("date_deleted"));
                if (isDeleted) {
                    // Берем uuid из таблицы и возвращаем папку обратно из удаленных
                    NotesDatabaseHelper.saveFolder(getActivity(), name, uuidFolder);
                }
            }
            else {
                // Генерируем uuid и добавляем в бд папку
                uuidFolder = NotesDatabaseHelper.saveFolder(getActivity(), name, "");
            }

            cursor.close();
            NotesDatabaseHelper.releaseDatabase();

            return uuidFolder;
        }

        /**
         * Only the storage write permission leads further, and exportMode, set by the clicked
         * preference, decides which folder chooser opens.
         */
        @Override
        protected void onPermissionGranted(String namePermission) {
            super.onPermissionGranted(namePermission);

            if (namePermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (exportMode) chooseBackupFolder();
                else chooseRestoreFolder();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preferences);

            addLanguagePreference((PreferenceCategory)findPreference("pref_other"));

            findPreference("pref_set_lock").setOnPreferenceChangeListener(this);

            findPreference("pref_disable_lock").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // With no app password stored there is no lock to reset, so only an OK toast
                    // is shown; otherwise LockActivity opens in reset mode.
                    if (prefs.getString("password_app", "").isEmpty()) {
                        UiUtils.showToast(getActivity(), getString(android.R.string.ok));
                    } else {
                        Intent intent = new Intent(getActivity(), LockActivity.class);
                        intent.putExtra("lock_mode_work", LockActivity.LockMode.rReset);
                        startActivity(intent);
                    }

                    // Returning false leaves the click unhandled, so the preference's default
                    // click handling still runs.
                    return false;
                }
            });

            findPreference("pref_show_sync_descr").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), SyncDescrActivityOld.class);
                    intent.putExtra(SyncDescrActivityOld.extraBeforeText, getString(R.string.sync_descr_message_before));
                    startActivity(intent);
                    return false;
                }
            });

            findPreference("pref_export_all_data").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Must be set before runWithPermission, because onPermissionGranted reads it
                    // to pick backup or restore.
                    exportMode = true;

                    runWithPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    return false;
                }
            });


            findPreference("pref_import_all_data").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    exportMode = false;

                    runWithPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    return false;
                }
            });

            // One listener serves both color preferences; the clicked preference's key selects
            // both the default color and the key that stores the result.
            Preference.OnPreferenceClickListener colorClick = new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // The defaults are the ones applyTextStyle reads: a white title, black text.
                    int color = preference.getKey().equals("pref_main_color_title") ? Color.WHITE
                            : ContextCompat.getColor(getActivity(), R.color.black);
                    ColorPickerDialog dialog = new ColorPickerDialog(getActivity(), prefs.getInt(preference.getKey(), color));
                    dialog.setColorPickerListener(new ColorPickerDialog.ColorPickerListener() {
                        @Override
                        public void onColorChanged(int color) {
                            // Each color the dialog reports is written straight to the clicked
                            // key, so applyTextStyle uses it the next time it runs.
                            prefs.edit().putInt(preference.getKey(), color).apply();
                        }
                    });
                    dialog.show();
                    return false;
                }
            };
            findPreference("pref_main_color_title").setOnPreferenceClickListener(colorClick);
            findPreference("pref_main_color_descr").setOnPreferenceClickListener(colorClick);

            trackKey("pref_set_lock");
            trackKey("pref_sort_folders");
            trackKey("pref_font_type_descr");
            trackKey("pref_main_size_descr");
            trackKey("pref_main_style_descr");
            trackKey("pref_is_read_only_child");
        }

        /**
         * Only pref_set_lock is registered here. Its new value is the password type as a string,
         * parsed to an int, so the list's values have to be whole numbers. The type is passed to
         * LockActivity in new-password mode. Returning true lets the preference keep the new value
         * before LockActivity has finished.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();

            if (key.equals("pref_set_lock")){
                int typePassword = Integer.parseInt((String)newValue);
                Intent intent = new Intent(getActivity(), LockActivity.class);
                intent.putExtra("lock_mode_work", LockActivity.LockMode.rNew);
                intent.putExtra("lock_type_password", typePassword);
                startActivity(intent);
            }

            return true;
        }
    }

    /**
     * The title uses the stored size plus 2, adds bold to the chosen style, and takes the title
     * color, white by default. The body uses the size, the style and the description color, black
     * by default. For example, size "17" and style "italic" give a 19sp bold-italic title and a
     * 17sp italic body.
     */
    public static void applyTextStyle(TextView textView, boolean isTitle) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(textView.getContext());

        int style = Typeface.NORMAL;
        String styleDescr = preferences.getString("pref_main_style_descr", "");
        if (styleDescr.equals("italic")) style = Typeface.ITALIC;
        if (styleDescr.equals("bold")) style = Typeface.BOLD;
        if (styleDescr.equals("bold_italic")) style = Typeface.BOLD_ITALIC;
        
        int textSize = 17;
        // The "-1" default has a length above zero, so an unset key still reaches the parse and
        // gets "17" there. Only a stored empty string skips parsing and keeps 17.
        if (preferences.getString("pref_main_size_descr", "-1").length() > 0) {
            textSize = Integer.parseInt(preferences.getString("pref_main_size_descr", "17"));
        }

        String fontType = preferences.getString("pref_font_type_descr", "");
        Typeface font = EditActivity.FontLoader.getTypeface(textView.getContext(), "fonts/" + fontType);

        if (isTitle) {
            textView.setTextSize(textSize + 2);
            // OR-ing adds bold to any style: NORMAL gives BOLD, and ITALIC gives BOLD_ITALIC.
            style = Typeface.BOLD | style;
            textView.setTypeface(font, style);

            textView.setTextColor(preferences.getInt("pref_main_color_title", Color.WHITE));
        }
        else {
            textView.setTextSize(textSize);
            textView.setTypeface(font, style);

            textView.setTextColor(preferences.getInt("pref_main_color_descr", ContextCompat.getColor(textView.getContext(), R.color.black)));
        }
    }

    /**
     * Each creation replaces the content view with a new SettingsFragment under the tag
     * "settings_tag".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment(), "settings_tag")
                .commit();
    }
}
