/*
 * Dialog-based picker for files and folders on the device file system. The constructor fixes the
 * mode, dialog title, canonical external-storage root and an optional SD card location; open then
 * builds an AlertDialog whose list is backed by the shared files list. Item taps and the up, SD
 * card and new-folder buttons change currentDir and call refresh, which refills that same list in
 * place and updates the path label, so the adapter created once in buildDialog always shows the
 * current folder. Pressing OK hands currentDir, which may be a tapped file in the open and save
 * modes, to the listener.
 */
package com.dorlavan.shared_lib.old;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavan.shared_lib.R;
import com.dorlavan.shared_lib.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileChooser {

    /**
     * Receives whatever currentDir holds when OK is pressed: a folder, or a file tapped last in
     * the open and save modes.
     */
    public interface FileSelectListener {
        void onFileSelected(File file);
    }

    /**
     * In fFolderChoose no file-name box is shown and taps on files change nothing; fFileOpen and
     * fFileSave differ only in the dialog title.
     */
    public enum FileChooserMode {
        fFileOpen, fFileSave, fFolderChoose
    }
    private FileChooserMode mode = FileChooserMode.fFileOpen;
    private String title = "";
    private Context context;
    /**
     * The folder or, after a file tap, the file that OK returns and that the up and new-folder
     * buttons start from; showDirectory sets it before any button can be pressed.
     */
    private File currentDir = null;
    private Button upButton;
    private TextView pathView;
    /**
     * Null when no candidate path was found, which hides the SD card button.
     */
    private String sdCardPath = null;
    /**
     * Created only in the open and save modes and stays null when choosing folders, so each use
     * checks it first.
     */
    private EditText filenameInput = null;
    /**
     * One list instance shared with the adapter: showDirectory assigns it before buildDialog
     * creates the adapter, and afterwards refresh only clears and refills it, since the adapter
     * keeps the list it was given.
     */
    private List<File> files = new ArrayList<>();
    /**
     * External-storage directory, made canonical in the constructor; showDirectory falls back to
     * it when given a path that is missing or not a directory.
     */
    private String rootPath;


    /**
     * Shows each entry's name and icon, reusing recycled rows through a ViewHolder stored as the
     * row's tag so the child views are looked up once per row.
     */
    private class FileAdapter extends ArrayAdapter<File> {
        private List<File> entries;
        FileAdapter(Context context, List<File> entries) {
            super(context, R.layout.simplefilechooser_item_list, entries);
            this.entries = entries;
        }
        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.simplefilechooser_item_list, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.file_picker_image);
                holder.label = (TextView) convertView.findViewById(R.id.file_picker_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            File file = entries.get(position);

            holder.label.setText(file.getName());

            // Entries that do not exist, such as the empty-folder placeholder added by refresh,
            // get no icon; clearing it keeps a recycled row from showing the icon of its previous
            // entry.
            if (file.exists()) {
                if (file.isFile()) {
                    holder.icon.setImageResource(iconForFile(file.getName()));
                } else if (file.isDirectory()) {
                    holder.icon.setImageResource(R.drawable.ic_folder);
                }
            } else {
                holder.icon.setImageDrawable(null);
            }
            return convertView;
        }
        /**
         * Returns ic_file for every name; the name itself is not inspected.
         */
        private int iconForFile(String file) {
            return R.drawable.ic_file;
        }
    }

    private class ViewHolder {
        ImageView icon;
        TextView label;
    }

    /**
     * Created in buildDialog; refresh calls notifyDataSetChanged on it, so it must exist before
     * any refresh.
     */
    private FileAdapter adapter = null;

    /**
     * Any path is accepted; showDirectory replaces a missing path or a file with rootPath.
     */
    public void open(String path) {
        showDirectory(new File(path));
    }

    public FileChooser(Context context, FileChooserMode mode, FileChooser.FileSelectListener callback) {
        this.mode = mode;
        this.context = context;
        this.rootPath = Environment.getExternalStorageDirectory().getPath();
        this.callback = callback;
        // Probed once here; the SD card button uses this value for the life of the chooser.
        this.sdCardPath = findSdCardPath();
        switch (this.mode) {
            case fFileOpen: title = this.context.getString(R.string.choose_file); break;
            case fFileSave: title = this.context.getString(R.string.save); break;
            case fFolderChoose: title = this.context.getString(R.string.choose_folder); break;
        }
        try {             
            // If the canonical path cannot be read, the plain external-storage path is kept.
            rootPath = (new File(rootPath)).getCanonicalPath();
        } catch (IOException ignored) {}
    }

    private View.OnClickListener upClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // After a tap on a file currentDir is that file, so one extra step reaches its folder
            // before going up; e.g. /a/b/c.txt goes to /a.
            if (currentDir.isFile())
                currentDir = currentDir.getParentFile();
            // getParentFile returns null at the file-system root; refresh hides the up button
            // whenever the shown folder has no parent.
            currentDir = currentDir.getParentFile();
            refresh();
        }
    };

    private View.OnClickListener sdCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only reachable when sdCardPath is non-null, because the button is GONE otherwise.
            currentDir = new File(sdCardPath);
            refresh();
        }
    };

    private View.OnClickListener newFolderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final EditText nameInput = new EditText(context);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("New Folder Name")
                    .setView(nameInput)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            String newFolder = nameInput.getText().toString();
                            // After a file tap the new folder goes beside that file.
                            if (currentDir.isFile())
                                currentDir = currentDir.getParentFile();
                            // createFolder makes a single directory, so a name containing
                            // separators whose intermediate folders are missing fails and shows
                            // the toast.
                            if (createFolder(currentDir + File.separator + newFolder)) {
                                refresh();
                            } else {
                                UiUtils.showErrorToast(context, "Failed to create '" + newFolder + "' folder");
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null).show();
        }
    };

    /**
     * Builds the custom title block (mode title, then a row with up button, current path, SD card
     * button and new-folder button), the optional file-name box as the dialog view, and the list.
     * It also creates the adapter over files and stores upButton and pathView for refresh, so it
     * must run after files is filled and before any refresh.
     */
    private AlertDialog.Builder buildDialog(File startPath, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        int padding = UiUtils.dpToPx(10);
        int smallPadding = UiUtils.dpToPx(5);
        TextView topTextView = new TextView(context);
        topTextView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        topTextView.setText(title);
        topTextView.setGravity(Gravity.CENTER_VERTICAL);
        topTextView.setPadding(padding, smallPadding, padding, 0);
        topTextView.setTextColor(Color.WHITE);
        topTextView.setTextSize(18f);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setBackgroundColor(ThemePreferenceOld.getActionBarColor(context));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(topTextView);

        int iconSize = UiUtils.dpToPx(30);

        Button addDirButton = new Button(context);
        addDirButton.setBackgroundResource(R.drawable.ic_menu_add);
        addDirButton.setOnClickListener(newFolderClickListener);
        {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(iconSize, iconSize);
            addDirButton.setLayoutParams(params);
        }

        upButton = new Button(context);
        upButton.setBackgroundResource(R.drawable.ic_folder_up);
        upButton.setOnClickListener(upClickListener);
        // INVISIBLE keeps the button's space in the row, so the path label stays in place when the
        // shown folder is the root.
        upButton.setVisibility(startPath.getParentFile() == null ? View.INVISIBLE : View.VISIBLE);
        {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(iconSize, iconSize);
            upButton.setLayoutParams(params);
        }

        Button sdCardButton = new Button(context);
        sdCardButton.setBackgroundResource(R.drawable.ic_sd_storage);
        sdCardButton.setOnClickListener(sdCardClickListener);
        {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(iconSize, iconSize);
            sdCardButton.setLayoutParams(params);
        }
        sdCardButton.setVisibility(sdCardPath == null ? View.GONE : View.VISIBLE);

        pathView = new TextView(context);
        pathView.setTextColor(Color.WHITE);
        pathView.setText(startPath.getAbsolutePath());
        {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(smallPadding, 0, smallPadding, 0);
            pathView.setLayoutParams(params);
        }

        LinearLayout pathLayout = new LinearLayout(context);
        pathLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pathLayout.setPadding(padding, smallPadding, padding, smallPadding);
        pathLayout.setGravity(Gravity.CENTER_VERTICAL);
        pathLayout.addView(upButton);
        pathLayout.addView(pathView);
        pathLayout.addView(sdCardButton);
        pathLayout.addView(addDirButton);
        mainLayout.addView(pathLayout);

        if (mode == FileChooserMode.fFileOpen || mode == FileChooserMode.fFileSave) {
            filenameInput = new EditText(context);
            filenameInput.setBackgroundColor(Color.BLACK);
            filenameInput.setTextColor(Color.WHITE);
            // Not focusable, so the box cannot be typed into; it only shows names set by item
            // taps, and refresh clears it.
            filenameInput.setFocusable(false);
            filenameInput.setFocusableInTouchMode(false);
            LinearLayout inputLayout = new LinearLayout(context);
            inputLayout.setOrientation(LinearLayout.VERTICAL);
            inputLayout.addView(filenameInput);
            builder.setView(inputLayout);
        }

        builder.setCustomTitle(mainLayout);

        adapter = new FileAdapter(context, files);
        // -1 starts with no item checked; taps go to listener, which showDirectory sets to
        // itemClickListener.
        builder.setSingleChoiceItems(adapter, -1, listener);
        return builder;
    }

    @SuppressLint("SdCardPath")
    private String findSdCardPath() {
        List<String> paths = new ArrayList<>();
        paths.add("/storage/sdcard1");
        paths.add("/storage/extSdCard");
        paths.add("/mnt/sdcard/external_sd");
        paths.add("/storage/sdcard0/external_sdcard");
        paths.add("/mnt/extsdcard");
        paths.add("/mnt/external_sd");
        paths.add("/mnt/media_rw/sdcard1");
        paths.add("/removable/microsd");
        paths.add("/mnt/emmc");
        paths.add("/storage/external_SD");
        paths.add("/storage/ext_sd");
        paths.add("/storage/removable/sdcard1");
        for (String path : paths) {
            File sdCard = new File(path);
            if (sdCard.exists() && sdCard.canRead())
                return path;
        }
        return null;
    }

    /**
     * Falls back to rootPath for a missing path or a file; if the canonical form cannot be read,
     * the method returns and no dialog is shown.
     */
    private void showDirectory(File startPath) {
        if (!startPath.exists() || !startPath.isDirectory())
            startPath = new File(rootPath);

        try {
            startPath = startPath.getCanonicalFile();
        } catch (IOException ex) { return; }

        currentDir = startPath;
        // Set before buildDialog hands this list to the adapter; unlike refresh, this first
        // listing adds no placeholder for an empty folder.
        files = listDirectory(startPath);

        AlertDialog.Builder builder = buildDialog(startPath, itemClickListener);

        // Okay button - this can be used to select
        // a folder instead of a file

        builder.setPositiveButton(android.R.string.ok, positiveClickListener);
        // Cancel only closes the dialog; the listener is not called.
        builder.setNegativeButton(android.R.string.cancel, null);

        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP);
        dialog.show();
    }

    private boolean createFolder(String path) {
        File newFolder = new File(path);
        // False both when the folder already exists and when mkdir fails, so the caller reports
        // either case as a failure.
        return !newFolder.exists() && newFolder.mkdir();
    }

    private List<File> listDirectory(File path) {
        List<File> directoryentries = new ArrayList<>();
        try {
            // A missing path or a file gives an empty list; if listFiles returns null, the loop
            // throws and the exception is swallowed, keeping whatever was collected.
            if (!path.exists() || !path.isDirectory()) return directoryentries;
            for (File file : path.listFiles()) {
                // Unreadable entries and names beginning with a dot are left out.
                if (file.canRead() && !file.getName().startsWith("."))
                    directoryentries.add(file);
            }
        } catch (Exception ignored) {}

        // Directories first, then case-insensitive by name
        class FileNameComparer implements java.util.Comparator {
            /**
             * Example: folders Docs and apps with file b.txt sort as apps, Docs, b.txt.
             */
            int compareFiles(File lhs, File rhs) {
                if (lhs.isDirectory() && rhs.isFile())
                    return -1;
                else if (rhs.isDirectory() && lhs.isFile())
                    return 1;
                else
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareFiles((File)lhs, (File)rhs);
            }
        }
        
        Collections.sort(directoryentries, new FileNameComparer());

        return directoryentries;
    }

    /**
     * Relists currentDir into the shared list and updates the path label, file-name box and up
     * button; it needs adapter, pathView and upButton, which only buildDialog creates.
     */
    private void refresh() {
        files.clear();
        files.addAll(listDirectory(currentDir));
        pathView.setText(currentDir.getAbsolutePath());
        if (files.isEmpty()) {
            // An empty folder gets one placeholder entry that does not exist on disk, so it shows
            // without an icon and itemClickListener ignores taps on it.
            files.add(new File("--- " + context.getString(R.string.empty) + " ---"));
        }
        adapter.notifyDataSetChanged();
        if (filenameInput != null)
            filenameInput.setText("");
        upButton.setVisibility(currentDir.getParentFile() == null ? View.INVISIBLE : View.VISIBLE);
    }

    private FileChooser.FileSelectListener callback = null;

    private DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // With no listener, OK just closes the dialog.
            if (callback == null) return ;
            callback.onFileSelected(currentDir);
        }
    };

    private DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            AlertDialog alertDialog = (AlertDialog) dialog;
            ListView listView = alertDialog.getListView();
            // Reads from the list's adapter, which is the FileAdapter over files.
            File clickedFile = (File) (listView.getAdapter().getItem(which));
            if (!clickedFile.exists()) return ;
            boolean canSelectFiles = mode != FileChooserMode.fFolderChoose;
            // In fFolderChoose a tapped file leaves currentDir on its folder, so OK still returns
            // a folder.
            if (canSelectFiles || clickedFile.isDirectory())
                currentDir = clickedFile;
            if (clickedFile.isFile() && filenameInput != null)
                filenameInput.setText(clickedFile.getName());
            // Only folders are entered; tapping a file selects it and leaves the list as it is.
            if (clickedFile.isDirectory())
                refresh();
        }
    };
}
