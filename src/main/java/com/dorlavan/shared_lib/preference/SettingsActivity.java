/*
 * Hosts the settings screen and routes permission results to it. BaseSettingsFragment keeps the
 * default SharedPreferences and listens for changes only while resumed. A grant for request code
 * 123 is passed to the fragment tagged "settings_tag".
 */
package com.dorlavan.shared_lib.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dorlavan.shared_lib.BaseActivity;
import com.dorlavan.shared_lib.R;
import com.dorlavan.shared_lib.UiUtils;

public class SettingsActivity extends AppCompatActivity {

    /**
     * A separate private file named "main_preference", not the default preferences that
     * BaseSettingsFragment reads.
     */
    public static SharedPreferences getMainPreferences(Context context) {
        return context.getSharedPreferences("main_preference", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_settings);
        BaseActivity.setupActivity(this, R.layout.act_preferences, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Up arrow simply finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 123 is handled here. Just the first permission is forwarded, and an
        // empty or denied result shows an error toast. The cast requires the fragment under
        // "settings_tag" to be a BaseSettingsFragment.
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                BaseSettingsFragment fragment = ((BaseSettingsFragment) getFragmentManager()
                        .findFragmentByTag("settings_tag"));
                fragment.onPermissionGranted(permissions[0]);
            } else {
                UiUtils.showErrorToast(this, getString(R.string.error_you_deny_access));
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static abstract class BaseSettingsFragment extends PreferenceFragment implements
            SharedPreferences.OnSharedPreferenceChangeListener {
        protected SharedPreferences preferences;

        /**
         * Empty hook for subclasses; the activity calls it after request 123 is granted, passing
         * the first requested permission.
         */
        protected void onPermissionGranted(String permission) {

        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }

        @Override
        public void onPause() {
            super.onPause();
            // Paired with the registration in onResume, so onSharedPreferenceChanged fires only
            // while the fragment is resumed and the listener is not left registered once it
            // pauses.
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            preferences.registerOnSharedPreferenceChangeListener(this);
        }
    }
}
