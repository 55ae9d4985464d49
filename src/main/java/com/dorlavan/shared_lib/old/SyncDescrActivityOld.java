/*
 * Describes sync and offers a sign-out button tied to an apiClient built with two values from
 * com.google.android.gms.drive.a. onCreate builds the client, then either calls a(Bundle) directly
 * when j() returns true or calls e(). a(Bundle) is the only place the button is made visible.
 * onClick and onDestroy both call g() on the client, and onClick clears the field so onDestroy
 * skips it afterwards.
 */
package com.dorlavan.shared_lib.old;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.f;
import com.dorlavan.shared_lib.R;
import com.dorlavan.shared_lib.UiUtils;

public class SyncDescrActivityOld extends AppCompatActivity implements
        View.OnClickListener, f.b {
    public static String extraBeforeText = "extra_before_text";
    /**
     * Null until onCreate builds it, and set back to null after sign-out.
     */
    private f apiClient = null;

    private SignInButton signOutButton = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(SettingsActivity.wrapLocale(newBase));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sign_out_button) {
            // Calls i() and then g() only when j() is true. The field is cleared and the button
            // hidden in either case.
            if (apiClient != null && apiClient.j()) {
                apiClient.i();
                apiClient.g();
            }
            apiClient = null;
            signOutButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemePreferenceOld.applyTheme(this);
        setContentView(R.layout.act_sync_descr);
        setTitle(R.string.sync);
        BaseThemeActivity.applyTheme(this);

        signOutButton = (SignInButton) findViewById(R.id.sign_out_button);
        signOutButton.setOnClickListener(this);

        // The button's caption is its first TextView child. It is replaced by the sign_out string
        // and the search stops there.
        for (int i = 0; i < signOutButton.getChildCount(); i++) {
            View v = signOutButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(R.string.sign_out);
                break;
            }
        }

        Bundle extras = getIntent().getExtras();
        String beforeText = "";

        if (extras != null && extras.containsKey(extraBeforeText))
            beforeText = extras.getString(extraBeforeText);

        TextView descr = (TextView) findViewById(R.id.text_descr);
        // The layout's own text is used as a format string filled with the app name, then prefixed
        // with beforeText and a space. With no extra, the text starts with a single space.
        descr.setText(String.format("%s %s", beforeText, String.format(descr.getText().toString(), "Sample - " + UiUtils.getAppName(this))));

        if (apiClient == null)
            apiClient = new f.a(getApplicationContext())
                    .a(com.google.android.gms.drive.a.d)
                    .a(com.google.android.gms.drive.a.c)
                    .a(this)
                    .b()
            ;

        // If j() is already true, a(Bundle) runs at once to show the button. Otherwise e() is
        // called and the button stays hidden until a(Bundle) is invoked.
        if (apiClient.j())
            a(null);
        else
            apiClient.e();
    }

    @Override
    public void a(Bundle bundle) {
        signOutButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void a(int i) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped after a sign-out, which cleared the field.
        if (apiClient != null)
            apiClient.g();
    }
}
