package com.dorlavan.shared_lib.old;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dorlavan.shared_lib.R;
import com.dorlavan.shared_lib.UiUtils;
import com.dorlavan.shared_lib.preference.SettingsActivity.BaseSettingsFragment;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Settings host in the saved theme and language, under the theme's action bar. The Up arrow
 * finishes it, and a permission result for code 123 goes to the fragment tagged "settings_tag".
 */
public class SettingsActivity extends AppCompatActivity {
    /** The languages the app has strings for, besides the system's ("default"). */
    private static final String[] LANGUAGES = {"en"};

    /**
     * Returns the context in the language stored under "pref_language", which also becomes the
     * default locale. "default" or nothing keeps the context as it is.
     */
    public static Context wrapLocale(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_language", "default");
        if (language.equals("default"))
            return context;
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(wrapLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemePreferenceOld.applyTheme(this);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        BaseThemeActivity.applyTheme(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SettingsFragment fragment = (SettingsFragment) getFragmentManager()
                        .findFragmentByTag("settings_tag");
                fragment.onPermissionGranted(permissions[0]);
            } else {
                UiUtils.showErrorToast(this, getString(R.string.error_you_deny_access));
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static class SettingsFragment extends BaseSettingsFragment {
        protected SharedPreferences prefs;
        private final Set<String> trackedKeys = new HashSet<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            prefs = preferences;
        }

        // Declared here so that SettingsActivity, in this package, can call it.
        @Override
        protected void onPermissionGranted(String permission) {
            super.onPermissionGranted(permission);
        }

        protected boolean isExternalStorageMounted() {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }

        /**
         * Calls onPermissionGranted at once when the permission is held; otherwise asks for it
         * with request code 123 and SettingsActivity passes a grant on.
         */
        protected void runWithPermission(String permission) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED)
                onPermissionGranted(permission);
            else
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, 123);
        }

        protected void addLanguagePreference(PreferenceCategory category) {
            String[] values = new String[LANGUAGES.length + 1];
            String[] names = new String[values.length];
            values[0] = "default";
            names[0] = "Default";
            for (int i = 0; i < LANGUAGES.length; i++) {
                Locale locale = new Locale(LANGUAGES[i]);
                values[i + 1] = LANGUAGES[i];
                names[i + 1] = locale.getDisplayLanguage(locale);
            }
            ListPreference language = new ListPreference(getActivity());
            language.setKey("pref_language");
            language.setTitle("Language");
            language.setEntries(names);
            language.setEntryValues(values);
            language.setDefaultValue("default");
            category.addPreference(language);
        }

        /** Changes of this key are reported as analytics events, with the new value. */
        protected void trackKey(String key) {
            trackedKeys.add(key);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (trackedKeys.contains(key))
                ((ApplicationGlobal) getActivity().getApplication()).trackEvent(key,
                        String.valueOf(sharedPreferences.getAll().get(key)));
        }
    }
}
