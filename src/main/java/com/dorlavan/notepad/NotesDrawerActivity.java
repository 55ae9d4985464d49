/*
 * Runs a notes screen whose navigation drawer and action-bar folder spinner are kept in step.
 * Folders are read from the database into a drawer submenu and into folderNames, which holds the
 * all-notes label first, the folders next and trash last, so spinner position i pairs with submenu
 * item i - 1. A selection in either control goes through the spinner listener, which checks the
 * matching drawer item and calls the subclass's onOtherItemSelected hook. A shared DriveClient is
 * observed so the swipe-refresh spinner follows sync state. onCreate must run before
 * reloadFolders, because it sets navigationView, folderAdapter and checkedItem.
 */
package com.dorlavan.notepad;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorlavan.notepad.smallclass.TextListAdapter;
import com.dorlavan.notepad.sync.SyncService;
import com.dorlavan.shared_lib.UiUtils;
import com.dorlavan.shared_lib.old.ApplicationGlobal;
import com.dorlavan.shared_lib.old.BaseThemeActivity;
import com.dorlavan.shared_lib.old.DriveClient;
import com.dorlavan.shared_lib.old.ThemePreferenceOld;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Base activity for the note list; subclasses provide the abstract hooks for showing a selection
 * and for running the action-mode menu.
 */
public abstract class NotesDrawerActivity extends BaseThemeActivity implements NavigationView.OnNavigationItemSelectedListener, BaseThemeActivity.MenuCallbacks, Observer
{
    protected NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private TextListAdapter folderAdapter;
    protected ActionBarDrawerToggle drawerToggle;
    /**
     * Drawer entry currently shown; it starts as the first drawer item, and for folder entries its
     * condensed title holds the folder uuid.
     */
    protected MenuItem checkedItem = null;
    protected Menu actionMenu = null;
    protected ActionMode actionMode = null;
    private DriveClient driveClient = null;
    /**
     * Spinner position last acted on; the spinner listener compares against it so that reselecting
     * the same position does nothing.
     */
    private int selectedIndex = 0;
    /**
     * Spinner labels: position 0 is the app name (all notes), the last position is trash, and the
     * folder names lie in between in query order.
     */
    private ArrayList<String> folderNames = new ArrayList<>();

    /**
     * Called after the action-mode menu is inflated so the subclass can set up its items through
     * actionMenu.
     */
    protected abstract void updateActionMenu();

    /**
     * Shows whatever the given drawer item stands for: all notes, trash, a folder or any other
     * entry.
     */
    protected abstract void onOtherItemSelected(MenuItem menuItem);
    protected abstract void clearSelection();

    protected abstract void onActionMenuItem(MenuItem menuItem);

    /**
     * Only the folder entries built in reloadFolders get an action view, so this tells folder
     * items apart from the fixed drawer entries.
     */
    protected boolean hasActionView(MenuItem item)
    {
        return (item.getActionView() != null);
    }

    /**
     * Opens a text dialog that adds a folder when item is null, or renames the folder stored in
     * item otherwise; on OK it saves and rebuilds the folder lists.
     */
    protected void showFolderEditDialog(final MenuItem item)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(NotesDrawerActivity.this);

        builder.setTitle(R.string.folder_add);

        final EditText edit = new EditText(NotesDrawerActivity.this);
        edit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        if (item != null)
        {
            edit.setText(item.getTitle());
            // Puts the cursor after the existing name so the user can type straight on.
            edit.setSelection(edit.getText().toString().length());
            builder.setTitle(item.getTitle());
        }
        else
            builder.setTitle(R.string.folder_add);

        builder.setView(edit);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                UiUtils.toggleKeyboard(getBaseContext());
                UiUtils.hideKeyboard(NotesDrawerActivity.this);

                // A new folder is saved with an empty uuid; an existing one is saved under the
                // uuid kept in its condensed title.
                String uuid = (item == null) ? "" : item.getTitleCondensed().toString();

                NotesDatabaseHelper.saveFolder(NotesDrawerActivity.this, edit.getText().toString(), uuid);
                reloadFolders();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();

        // Runs after show() so the field is on screen when it takes focus and the keyboard opens.
        UiUtils.focusAndShowKeyboard(NotesDrawerActivity.this, edit);
    }

    /**
     * Compares the shown drawer entry's id against the trash item; reloadFolders uses it to keep
     * trash selected after a rebuild.
     */
    protected boolean isTrashSelected() {
        return (checkedItem.getItemId() == R.id.menu_trash);
    }

    /**
     * Adds brightness to the red, green and blue offsets and leaves alpha alone; with -50, a pixel
     * of (200, 100, 30) becomes (150, 50, 0), since the color filter clamps channels to 0..255.
     */
    public static void applyBrightness(Drawable d, int brightness)
    {

        ColorMatrix cm = new ColorMatrix(new float[]
                {
                        1, 0, 0, 0, brightness,
                        0, 1, 0, 0, brightness,
                        0, 0, 1, 0, brightness,
                        0, 0, 0, 1, 0
                });

        d.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    private void closeDrawer()
    {
        drawerLayout.closeDrawer(GravityCompat.START);

        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * After the user confirms, deletes the folder by its uuid, moves its notes to the trash and
     * rebuilds the folder lists.
     */
    private void confirmDeleteFolder(final MenuItem item)
    {
        UiUtils.showDialog(this, getString(R.string.folder_deleted), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String uuid = item.getTitleCondensed().toString();
                NotesDatabaseHelper.deleteFolder(NotesDrawerActivity.this, uuid);

                // notes of the deleted folder go to the trash
                ContentValues values = new ContentValues();
                values.put("is_del", 1);
                values.putNull("uuid_folder");

                // Only notes that are not already in the trash and that belong to this folder are
                // marked deleted, and their folder link is cleared.
                NotesDatabaseHelper.updateNotes(NotesDrawerActivity.this, values, "is_del = 0 and uuid_folder = '" + uuid + "'");


                reloadFolders();
            }
        });
    }

    /**
     * Colors the trash and archive icons and the icons in the apps submenu; mutate() gives each
     * drawable its own state so other users of the same resource keep their original look.
     */
    private void tintMenuIcons()
    {
        Drawable icon = navigationView.getMenu().findItem(R.id.menu_trash).getIcon();

        if (icon != null)
        {
            icon.mutate();
            icon.setColorFilter(Color.parseColor("#ff5722"), PorterDuff.Mode.SRC_IN);
        }

        icon = navigationView.getMenu().findItem(R.id.menu_archive).getIcon();

        if (icon != null)
        {
            icon.mutate();
            icon.setColorFilter(Color.parseColor("#2196f3"), PorterDuff.Mode.SRC_IN);
        }

        // Black icons on the light theme and white on the dark one, shown at alpha 130 of 255 so
        // they look muted.
        int iconColor = (ThemePreferenceOld.isLightTheme(this) ? getResources().getColor(android.R.color.black) : getResources().getColor(android.R.color.white));
        Menu menu = navigationView.getMenu().findItem(R.id.menu_apps).getSubMenu();

        for(int i = 0; i < menu.size(); i++)
        {
            icon = menu.getItem(i).getIcon();

            if (icon != null)
            {
                icon.mutate();
                icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                icon.setAlpha(130);
            }
        }
    }

    /**
     * Rebuilds the folder submenu and folderNames from the folders table, then puts the spinner
     * and drawer back on the entry that was shown before.
     */
    protected void reloadFolders()
    {
        // Newest first by row id unless the user chose alphabetical sorting.
        String sortBy = "_id DESC";
        if (defaultPrefs.getString("pref_sort_folders", "by_created").equals("by_abc")) {
            sortBy = "name";
        }

        SubMenu menu = navigationView.getMenu().findItem(R.id.menu_folders).getSubMenu();

        // remove all folder entries, keeping only the fixed item
        for(int i = 0; i < menu.size(); i++)
        {
            int id = menu.getItem(i).getItemId();
            if (id != R.id.menu_archive)
            {
                menu.removeItem(id);
                // Removing an item shifts the ones after it down by one, so the index steps back
                // to look at the same position again.
                i = i - 1;
            }
        }

        folderNames.clear();
        // Spinner position 0 is always the all-notes entry and comes before any folder.
        folderNames.add(getString(R.string.app_name));

        // Only folders without a deletion date are listed.
        Cursor c = NotesDatabaseHelper.getDatabase(this).query("folders", null, "date_deleted is null", null, null,  null, sortBy);

        while(c != null && c.moveToNext())
        {
            String name = c.getString(c.getColumnIndex("name"));
            folderNames.add(name);

            MenuItem item = menu.add(name);
            item.setIcon(R.drawable.ic_folder);
            item.setCheckable(true);
            // The condensed title carries the folder uuid, which rename, delete and the
            // reselection below use to identify the folder.
            item.setTitleCondensed(c.getString(c.getColumnIndex("uuid")));

            int dimen = UiUtils.dpToPx(20);

            ImageView actionView = new ImageView(this);
            actionView.setImageResource(android.R.drawable.ic_menu_edit);
            // The tag links the edit icon back to its own menu item, so one listener shape serves
            // every folder row.
            actionView.setTag(item);
            actionView.setLayoutParams(new FrameLayout.LayoutParams(dimen, dimen, Gravity.CENTER));
            item.setActionView(actionView);

            actionView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final MenuItem currentItem = (MenuItem) v.getTag();
                    String[] items = new String[]{getString(R.string.rename), getString(R.string.delete)};

                    AlertDialog.Builder builder = new AlertDialog.Builder(NotesDrawerActivity.this);

                    builder.setTitle(currentItem.getTitle());
                    builder.setItems(items, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Position 0 of the choice list is rename and position 1 is delete.
                            if (which == 0)
                                showFolderEditDialog(currentItem);
                            else
                                confirmDeleteFolder(currentItem);
                        }
                    });

                    builder.show();
                }
            });
        }

        c.close();
        NotesDatabaseHelper.releaseDatabase();
        // Trash is added last so that its position is always folderNames.size() - 1.
        folderNames.add(getString(R.string.trash));

        folderAdapter.notifyDataSetChanged();

        // The rows have moved: the bar and selectedIndex name the entry shown, the same folder
        // found by its uuid, the trash, or all notes when the open folder is gone.
        int index = isTrashSelected() ? folderNames.size() - 1 : 0;
        // Only runs while the shown entry is a folder; the match is by uuid, and index is the
        // submenu position plus one because position 0 of the spinner is all notes, so submenu
        // position 2 gives index 3.
        for (int i = 0; hasActionView(checkedItem) && i < menu.size(); i++)
        {
            if (checkedItem.getTitleCondensed().equals(menu.getItem(i).getTitleCondensed()))
            {
                index = i + 1;
                checkedItem = menu.getItem(i);
                checkedItem.setChecked(true);
            }
        }
        // The shown folder was not found again, so the view falls back to all notes.
        if (index == 0 && hasActionView(checkedItem))
        {
            navigationView.setCheckedItem(R.id.menu_all_notes);
            onOtherItemSelected(navigationView.getMenu().findItem(R.id.menu_all_notes));
        }
        // Set before the spinner call so that the listener sees the same position and returns
        // without acting a second time.
        selectedIndex = index;
        getSupportActionBar().setSelectedNavigationItem(index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for request code 200 are passed on to the shared DriveClient.
        if (requestCode == 200)
            driveClient.onActivityResult(resultCode);
    }

    @Override
    public void onBackPressed()
    {
        // Back closes an open drawer first and only leaves the activity when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            closeDrawer();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sync);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.GRAY, Color.RED);

        driveClient = DriveClient.getInstance(this);
        driveClient.addObserver(this);
        // Applies the client's current state straight away so that a sync which is already running
        // shows the refresh spinner.
        update(driveClient, driveClient.getState());

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A pull to refresh detaches from the old client, resets the shared instance,
                // observes the new one and starts SyncService.
                if (driveClient != null) driveClient.deleteObserver(NotesDrawerActivity.this);
                DriveClient.clearInstance();
                driveClient = DriveClient.getInstance(NotesDrawerActivity.this);
                driveClient.addObserver(NotesDrawerActivity.this);

                startService(new Intent(NotesDrawerActivity.this, SyncService.class));

                ((ApplicationGlobal) getApplication()).trackEvent("SwipeRefreshLayout - Синхронизация");
            }
        });


        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Clearing the tint list lets the per-icon colors set in tintMenuIcons show instead of one
        // shared tint.
        navigationView.setItemIconTintList(null);
        tintMenuIcons();

        int textColorSecondary = Color.BLACK;

        View header = navigationView.getHeaderView(0).findViewById(R.id.header);

        if (!ThemePreferenceOld.isLightTheme(this))
        {
            textColorSecondary = Color.WHITE;
            // In the dark theme the header background is darkened by 50 on each color channel.
            applyBrightness(header.getBackground(), -50);
        }

        // A ColorStateList uses the first state set that matches, so the empty catch-all set must
        // come after the checked one.
        final int[][] state = new int[][] {
                new int[] { android.R.attr.state_checked }, // checked
                new int[] { }, // any other state
        };

        final int[] color = new int[] {
                ThemePreferenceOld.getAccentColor(this),
                textColorSecondary
        };

        ColorStateList stateList = new ColorStateList(state, color);
        navigationView.setItemTextColor(stateList);

        NavigationMenuView navMenuView = (NavigationMenuView) navigationView.getChildAt(0);

        if (navMenuView != null)
        {
            // disable scroll bars
            navMenuView.setVerticalScrollBarEnabled(false);
        }

        // The first drawer item starts checked; reloadFolders and isTrashSelected read
        // checkedItem, so it must not be null.
        checkedItem = navigationView.getMenu().getItem(0);
        checkedItem.setChecked(true);

        folderAdapter = new TextListAdapter(this, android.R.layout.simple_spinner_dropdown_item, folderNames);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        supportActionBar.setDisplayShowTitleEnabled(false);
        // Maps a spinner position to a drawer entry: 0 is all notes, the last position is trash,
        // and any other position p checks submenu item p - 1 and hands it to the subclass.
        supportActionBar.setListNavigationCallbacks(folderAdapter, new ActionBar.OnNavigationListener()
        {
            @Override
            public boolean onNavigationItemSelected(int i, long l)
            {
                // Returning false for the position already shown stops repeated work, for example
                // the setSelectedNavigationItem(0) call below, because selectedIndex starts at 0.
                if (selectedIndex == i)
                    return false;
                else
                {
                    checkedItem.setChecked(false);
                    selectedIndex = i;

                    if (selectedIndex == 0)
                    {
                        navigationView.setCheckedItem(R.id.menu_all_notes);
                        onOtherItemSelected(navigationView.getMenu().findItem(R.id.menu_all_notes));
                    }
                    else if (selectedIndex == (folderNames.size() - 1))
                    {
                        navigationView.setCheckedItem(R.id.menu_trash);
                        onOtherItemSelected(navigationView.getMenu().findItem(R.id.menu_trash));
                    }
                    else
                    {
                        Menu menu = navigationView.getMenu().findItem(R.id.menu_folders).getSubMenu();
                        menu.getItem(selectedIndex - 1).setChecked(true);
                        onOtherItemSelected(menu.getItem(selectedIndex - 1));
                    }

                    return true;
                }
            }
        });



        // Shows the all-notes entry at start; the spinner listener returns at once because
        // selectedIndex is already 0.
        supportActionBar.setSelectedNavigationItem(0);


        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Opening and closing the drawer keep the toggle's icon in sync through the drawer
        // listener.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open_note_title, R.string.open_note_title);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // deleteObservers clears every observer registered on the shared client, not only this
        // activity.
        driveClient.deleteObservers();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem)
    {
        // Drawer choices go through the spinner, so both controls and selectedIndex change
        // together through one listener.
        if (menuItem == navigationView.getMenu().findItem(R.id.menu_all_notes))
            getSupportActionBar().setSelectedNavigationItem(0);
        else if (menuItem == navigationView.getMenu().findItem(R.id.menu_trash))
            getSupportActionBar().setSelectedNavigationItem(folderNames.size() - 1);
        else
        {
            // A folder is found by its name in folderNames; with two folders of the same name,
            // indexOf returns the first. Items not found there, such as archive or the apps
            // entries, go straight to the subclass.
            int idx = folderNames.indexOf(menuItem.getTitle().toString());
            if (idx == -1)
                onOtherItemSelected(menuItem);
            else
                getSupportActionBar().setSelectedNavigationItem(idx);
        }

        // The drawer stays open only for the archive item.
        if (menuItem.getItemId() != R.id.menu_archive)
            closeDrawer();

        return true;
    }

    @Override
    public void update(Observable o, Object arg)
    {
        // Ignores updates from any client except the current one, such as one replaced by a
        // refresh.
        if (o != driveClient) return;

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sync);

        switch((DriveClient.DriveState) arg)
        {
            case OPENING:
            case OPENED:
                // Posting to the view runs setRefreshing on the UI thread once the view is ready;
                // opening or open states show the spinner.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        refreshLayout.setRefreshing(true);
                    }
                });

            break;

            // A closed client hides the spinner; any other state leaves it as it is.
            case CLOSED:
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        refreshLayout.setRefreshing(false);
                    }
                });
            break;

            default:
            break;
        }
    }

    /**
     * The action mode swaps in the accept/cancel menu. The activity's updateActionMenu and
     * clearSelection hooks run when the mode opens and closes.
     */
    final class ActionModeCallback implements ActionMode.Callback
    {
        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem)
        {
            // Every action-mode button goes to the subclass, and the click is always reported as
            // handled.
            onActionMenuItem(menuItem);
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu)
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_accept_cancel, menu);
            // Keeps the action-mode menu so that updateActionMenu and the subclass can change its
            // items.
            actionMenu = menu;

            updateActionMenu();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode)
        {
            // Leaving the mode clears the subclass's selection and nulls the field, so actionMode
            // is non-null only while a mode is open.
            clearSelection();
            NotesDrawerActivity.this.actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu)
        {
            // False tells the framework the menu did not change here; updates go through
            // actionMenu instead.
            return false;
        }


    }
}
