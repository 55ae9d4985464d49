/*
 * An Observable subclass holding a static sInstance field and a factory that builds a new
 * GoogleSignInOptions through its Builder on every call; SyncDescrActivity passes the result to
 * GoogleSignIn.getClient.
 */
package com.dorlavan.shared_lib.sync;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.Observable;

//**********************************************************
//            class: SyncSignInHelper
//**********************************************************
public class SyncSignInHelper extends Observable {
    private static SyncSignInHelper sInstance;

    public static GoogleSignInOptions defaultSignInOptions() {
        return new GoogleSignInOptions.Builder(
                GoogleSignInOptions.f).a(
                com.google.android.gms.drive.a.c).c();
    }
}
//end class SyncSignInHelper
