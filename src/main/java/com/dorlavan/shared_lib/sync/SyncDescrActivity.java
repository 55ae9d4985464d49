/*
 * An AppCompat activity that shows a sync description next to a Google SignInButton labelled with
 * R.string.sign_out. onCreate applies the layout and theme through BaseActivity, replaces the
 * button's label and fills the description's format placeholder with a title built from the app
 * name. It shows the button when GoogleSignIn reports a last signed-in account. A click on the
 * button calls the client built from SyncSignInHelper.defaultSignInOptions and then hides the
 * button.
 */
package com.dorlavan.shared_lib.sync;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.SignInButton;
import com.dorlavan.shared_lib.BaseActivity;
import com.dorlavan.shared_lib.R;
import com.dorlavan.shared_lib.UiUtils;

//**********************************************************
//            class: SyncDescrActivity
//**********************************************************
public class SyncDescrActivity extends AppCompatActivity implements View.OnClickListener {

    private SignInButton signOutButton;


    //----------------------------------------
    //            onClick
    //----------------------------------------
    @Override
    public void onClick(View v) {
        // Only the sign-out button is handled; INVISIBLE hides it but keeps its space in the
        // layout.
        if (v.getId() == R.id.sign_out_button) {
            GoogleSignIn.getClient(this,
                    SyncSignInHelper.defaultSignInOptions()).a();
            signOutButton.setVisibility(View.INVISIBLE);
        }
    }
    //end onClick



    //----------------------------------------
    //            onCreate
    //----------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.sync);
        BaseActivity.setContentAndTheme(this, R.layout.act_sync_descr);

        //------------------------------------------
        signOutButton = (SignInButton) findViewById(R.id.sign_out_button);
        signOutButton.setOnClickListener(this);


        //--- change text on button
        for (int i = 0; i < signOutButton.getChildCount(); i++) {
            // Sets the text on the first TextView found among the SignInButton's children and
            // stops there, leaving the other children untouched.
            View v = signOutButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView buttonText = (TextView) v;
                buttonText.setText(R.string.sign_out);
                break;
            }

        }
        //end change text on button

        //---- change text description
        TextView descr = (TextView) findViewById(R.id.text_descr);
        // The description from the layout is used as a format string, and its placeholder receives
        // a fixed prefix joined to the app name with " - ".
        String text = descr.getText().toString();

        String title = "Northwind Labs - " + UiUtils.getAppName(this);

        descr.setText(String.format(text, title));
        //end change text description

        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            // Only the visible case is set, so with no signed-in account the button keeps the
            // visibility the layout gives it.
            signOutButton.setVisibility(View.VISIBLE);
        }
    }
    //end onCreate



    //**********************************************************
    //            onOptionsItemSelected
    //**********************************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's home arrow behaves like the back button and consumes the event.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //end onOptionsItemSelected



}
