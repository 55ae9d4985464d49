/*
 * Lets the user set, change, check or clear an app password, entered either as typed text or as a
 * drawn pattern, and stores it AES-encrypted and Base64-encoded in the default shared preferences.
 * onCreate loads and decrypts the saved value, migrates older settings, chooses the input mode and
 * calls applyMode, then attaches the pattern listener. Typed input goes through onClickOkBtn and
 * drawn input through the listener; both branch on lockMode and use checkPassword and
 * savePassword. savePassword always finishes the activity. The fields storedPassword, lockMode,
 * currentMode and requestedType are shared by all these paths.
 */
package com.dorlavan.notepad.smallactivity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorlavan.notepad.R;
import com.dorlavan.shared_lib.UiUtils;
import com.dorlavan.shared_lib.old.BaseThemeActivity;
import com.dorlavan.shared_lib.old.ThemePreferenceOld;
import com.dorlavan.shared_lib.smallclass.EditTextMicLayout;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LockActivity extends AppCompatActivity {
    /**
     * These values are saved under "password_app_type" and can arrive as the "lock_type_password"
     * intent extra.
     */
    public final static int
            TYPE_PIN = 1,
            TYPE_PATTERN = 0;
    /**
     * encrypt and decrypt both build their key from the platform-default bytes of KEY, so the two
     * must agree for saved values to read back.
     */
    private static final String ALGORITHM_ENCODER = "AES", KEY = "1236isgd)(*^)(#^";

    /**
     * requestedType is the mode asked for by the caller. currentMode is the mode on screen, and
     * savePassword records it as the password type.
     */
    private int requestedType = TYPE_PATTERN, currentMode;//this will be use for changing type and check type for given settings

    /**
     * Empty means no password, or that the old one was just verified and the next entry counts as
     * new. In the pattern flow it also holds the first drawing until it is confirmed.
     */
    private String storedPassword;
    /**
     * Defaults to a plain unlock check unless the "lock_mode_work" extra overrides it.
     */
    private LockMode lockMode = LockMode.rCheck;
    private EditTextMicLayout inputLayout;
    private MaterialLockView patternView;
    private TextView statusText;

    /**
     * Shows only the input that matches the mode and chooses a prompt based on whether a password
     * exists. Any other mode value changes no views.
     */
    private void applyMode(int mode) {
        currentMode = mode;
        if (mode == TYPE_PATTERN) {
            UiUtils.hideKeyboard(this);
            findViewById(R.id.editTextLayout).setVisibility(View.GONE);
            patternView.setVisibility(View.VISIBLE);
            if (storedPassword.isEmpty()) {
                statusText.setText(getString(R.string.start_text_draw_pattern));
            } else {
                statusText.setText(getString(R.string.enter_current_password_or_draw_new_one));
            }
        } else if (mode == TYPE_PIN) {
            patternView.setVisibility(View.GONE);
            findViewById(R.id.editTextLayout).setVisibility(View.VISIBLE);
            if (storedPassword.isEmpty()) {
                statusText.setText(getString(R.string.start_text_new_pin_set));
            } else {
                statusText.setText(getString(R.string.enter_password));
            }
            UiUtils.focusAndShowKeyboard(this, inputLayout.getEdit());
            // The listener is set again on each PIN switch, replacing the previous one. It returns
            // false, so the Enter key still reaches the EditText after onClickOkBtn runs.
            inputLayout.getEdit().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        onClickOkBtn(null);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Returns the Base64 text of the ciphertext, or "" if any exception occurs.
     */
    public static String encrypt(String plainText) {
        try {
            byte[] rawKey = KEY.getBytes();
            SecretKeySpec sks = new SecretKeySpec(rawKey, ALGORITHM_ENCODER);
            Cipher cipher = Cipher.getInstance(ALGORITHM_ENCODER);

            cipher.init(Cipher.ENCRYPT_MODE, sks);

            byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception ignore) {
        }
        return "";
    }

    /**
     * Empty or malformed input ends as "", so a missing preference reads as no password.
     */
    public static String decrypt(String encryptedText) {
        try {
            byte[] rawKey = KEY.getBytes();
            SecretKeySpec sks = new SecretKeySpec(rawKey, ALGORITHM_ENCODER);
            Cipher cipher = Cipher.getInstance(ALGORITHM_ENCODER);
            cipher.init(Cipher.DECRYPT_MODE, sks);

            byte[] decrypted = cipher.doFinal(Base64.decode(encryptedText, Base64.DEFAULT));
            return new String(decrypted, "UTF-8");
        } catch (Exception ignore) {
        }
        return "";
    }

    /**
     * A non-empty password is encrypted and stored with currentMode as its type. An empty one
     * stores "" and removes the type, and decrypt turns "" back into "".
     */
    private void savePassword(String passwordToSave) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        //save password and type
        if (!passwordToSave.isEmpty()) {
            //save new pass
            passwordToSave = encrypt(passwordToSave);
            //save pass type
            sp.edit().putInt("password_app_type", currentMode).apply();
        } else {
            //remove pass type
            sp.edit().remove("password_app_type").apply();
        }
        sp.edit().putString("password_app", passwordToSave).apply();
        UiUtils.hideKeyboard(this);
        finish();
    }

    /**
     * Decrypts the saved value on each call and compares it to the input. A match also sets
     * RESULT_OK, and the thrown Throwable only routes a mismatch to false.
     */
    public boolean checkPassword(String passwordToCheck) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String savedPassword = decrypt(sp.getString("password_app", ""));
            if (savedPassword.contentEquals(passwordToCheck)) {
                setResult(RESULT_OK);
                return true;
            }
            throw new Throwable();
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * Handles the typed-text path, and the Enter key calls it with a null view. Unlike the pattern
     * path, a first password is saved at once with no confirmation step.
     */
    public void onClickOkBtn(View view) {
        String dataToSave = inputLayout.getText();
        if (lockMode == LockMode.rNew) {
            if (storedPassword.isEmpty()) {
                //password not exist
                UiUtils.showToast(this, getString(R.string.saved_message));
                setResult(RESULT_OK);
                savePassword(dataToSave);
            } else if (requestedType != currentMode && checkPassword(dataToSave)) {
                //correct password, change mode and set new password
                storedPassword = ""; //clear current password
                // After the old password is verified, the other input type is shown, and the
                // cleared storedPassword makes the next entry save as new.
                applyMode(requestedType);
                // Set after applyMode so it replaces the prompt that applyMode chose.
                statusText.setText(getString(R.string.start_text_draw_pattern));
            } else if (checkPassword(dataToSave)) {
                //correct password, set new one
                storedPassword = "";
                //clear fields
                inputLayout.getEdit().setText("");
                // Clearing the field lets the user type the new PIN, which the
                // storedPassword-empty branch then saves.
                statusText.setText(getString(R.string.start_text_new_pin_set));
            } else {
                statusText.setText(getString(R.string.error_text_pin));
            }
        } else if (lockMode == LockMode.rCheck && checkPassword(dataToSave)) {
            //close activity after successful check password
            UiUtils.hideKeyboard(this);
            // RESULT_OK was already set by checkPassword before the activity closes.
            finish();
        } else if (lockMode == LockMode.rReset && checkPassword(dataToSave)) {
            //clear password
            savePassword("");
        } else {
            // Also reached in rConfirm, which only the pattern path uses.
            statusText.setText(getString(R.string.error_text_pin));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_password);
        BaseThemeActivity.applyTheme(this);
        //set action bar color
        GradientDrawable gr = (GradientDrawable) ((ImageButton) findViewById(R.id.back_note_btn)).getBackground();
        gr.setColor(ThemePreferenceOld.getActionBarColor(this));
        //setup lock mode
        if (getIntent().hasExtra("lock_mode_work")) {
            lockMode = (LockMode) getIntent().getSerializableExtra("lock_mode_work");
        }
        //setup hint
        statusText = findViewById(R.id.status_text_view);
        GradientDrawable gradientDrawable = (GradientDrawable) statusText.getBackground();
        gradientDrawable.setColor(Color.BLACK);
        // 128 of 255 makes the black hint background about half transparent.
        gradientDrawable.setAlpha(128);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        storedPassword = decrypt(sp.getString("password_app", ""));

        // One-time migration guarded by "use_old_password". If a password exists while
        // "pref_is_lock_app" is false, the password is cleared and savePassword finishes the
        // activity. Otherwise the existing password is marked as a PIN, and the flag is turned
        // off.
        if (sp.getBoolean("use_old_password", true)) {
            if (!storedPassword.isEmpty()) {
                if (!sp.getBoolean("pref_is_lock_app", false)) {
                    //if app lock is false we need clear old settings
                    setResult(RESULT_OK); //this will indicate that user successful unlock password
                    savePassword("");
                    return;
                } else {
                    //need install new preferences
                    sp.edit().putInt("password_app_type", TYPE_PIN).apply();
                }
            }
            sp.edit().putBoolean("use_old_password", false).apply();
        }
        //check requested on create type
        if (getIntent().hasExtra("lock_type_password")) {
            requestedType = getIntent().getIntExtra("lock_type_password", -1);
        }
        //check what mode user was apply before and enable this
        currentMode = sp.getInt("password_app_type", requestedType);
        //setup classes for fast access
        inputLayout = findViewById(R.id.pin_text_layout);
        patternView = findViewById(R.id.patternView);
        applyMode(currentMode);

        // rawData is the drawn pattern as a string, and it is compared and saved the same way as
        // typed text.
        patternView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String rawData) {
                super.onPatternDetected(pattern, rawData);
                if (lockMode == LockMode.rNew) {
                    // The first drawing is kept in plain form and lockMode moves to rConfirm, so
                    // the next drawing must equal it.
                    if (storedPassword.isEmpty()) {
                        //user start input password for first time
                        lockMode = LockMode.rConfirm;
                        storedPassword = rawData;
                        statusText.setText(getString(R.string.text_confirm_lock_pattern));
                    } else if (requestedType != currentMode && checkPassword(rawData)) {
                        //correct password, change mode and set new password
                        storedPassword = ""; //clear current password
                        applyMode(requestedType);
                        // The PIN prompt is chosen because the only other type is PIN.
                        statusText.setText(getString(R.string.start_text_new_pin_set));
                    } else if (checkPassword(rawData)) {
                        //correct password, set new one
                        storedPassword = "";
                        statusText.setText(getString(R.string.start_text_draw_pattern));
                        patternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                    } else {
                        patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                    }
                } else if (lockMode == LockMode.rConfirm && storedPassword.equals(rawData)) {
                    patternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                    UiUtils.showToast(LockActivity.this, getString(R.string.saved_message));
                    setResult(RESULT_OK);
                    savePassword(rawData);
                } else if (lockMode == LockMode.rCheck && checkPassword(rawData)) {
                    //check is successful
                    patternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                    finish();
                } else if (lockMode == LockMode.rReset && checkPassword(rawData)) {
                    //clear password
                    patternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                    savePassword("");
                } else {
                    patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                }
            }
        });
    }

    /**
     * rNew sets or changes the password, rReset clears it after verification and rCheck only
     * verifies. rConfirm is entered internally for the second pattern drawing.
     */
    public enum LockMode {
        rNew, rReset, rCheck, rConfirm
    }
}
