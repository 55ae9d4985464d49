/*
 * Groups static helpers used by the activities: color brightness, timestamps, random tokens, file
 * names and copying, keyboard control, toasts, dialogs, screen checks and the ad banner. Each
 * toast is shown from a new background thread that prepares its own Looper. That thread adds an
 * icon when the default toast view is a LinearLayout, then quits the looper after the toast's
 * duration so the thread ends. configureAd hides the banner's RelativeLayout parent and gives the
 * requested visibility to its ad listener override.
 */
package com.dorlavan.shared_lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class UiUtils {
    private static Pattern yPattern = Pattern.compile(
            "([^\\p{Alpha}']|('[\\p{Alpha}]+'))*y+([^\\p{Alpha}']|('[\\p{Alpha}]+'))*");

    /**
     * Shifts only the HSV value channel. For example, value 0.8 with delta -0.1 gives 0.7.
     * HSVToColor(float[]) returns an opaque color, so any alpha in the input is lost.
     */
    public static int adjustBrightness(int color, float delta) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] += delta;
        return Color.HSVToColor(hsv);
    }

    /**
     * Date and time are joined by an underscore, with no separators inside the time, so the result
     * works in file names.
     */
    public static String getTimestamp() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd_HHmmss",
                Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        return f.format(cal.getTime());
    }

    /**
     * Each character is drawn with SecureRandom from the 62 letters and digits, so size 100 yields
     * 100 characters.
     */
    static String randomString(int size) {
        String characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

        SecureRandom random = new SecureRandom();
        StringBuffer rndString = new StringBuffer();
        for (int i = 0; i < size; i++) {
            rndString.append(characters.charAt(random.nextInt(characters.length())));
        }

        return rndString.toString();
    }

    /**
     * Capitalizes the last package segment, so "com.example.notes" gives "Notes".
     */
    public static String getAppName(Context context) {
        String[] chunk = context.getPackageName().split("\\.");
        String lastChunk = chunk[chunk.length - 1];

        return Character.toUpperCase(lastChunk.charAt(0)) + lastChunk.substring(1);
    }

    public static String sanitizeFileName(String filename) {
        if (filename != null) {
            // Replaces each of . : \ / * ? " < > | with an underscore, so "a.b:c" becomes "a_b_c";
            // null input gives an empty string.
            return filename.replaceAll("\\.|:|\\\\|\\/|\\*|\\?|\"|<|>|\\|",
                    "_");
        } else {
            return "";
        }
    }

    public static void hideKeyboard(Activity activity) {
        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        // When nothing has focus, a new View supplies the window token passed to
        // hideSoftInputFromWindow.
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void focusAndShowKeyboard(final Context context, final EditText view) {
        // The 200 ms delay lets the view settle before it takes focus and the keyboard is
        // requested.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {

                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(view, 0);
            }
        }, 200);
    }

    public static void showToast(Context context, String msg) {
        showToastWithDuration(context, msg, Toast.LENGTH_SHORT);
    }

    private static void showToastWithDuration(Context context, String msg,
                                              int duration) {
        showToastWithIcon(context, msg, duration, R.drawable.toast_info);
    }

    private static void showToastWithIcon(final Context context, final String msg,
                                          final int duration, final int iconResId) {
        // Only the application context is captured by the worker thread, so the thread holds no
        // activity reference.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            public void run() {
                // Toast needs a Looper on the calling thread; one is prepared only if the thread
                // lacks one.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                Toast toast = Toast.makeText(appContext, msg, duration);
                // The icon is added only when the default toast view is a LinearLayout; otherwise
                // the toast shows text alone.
                if (toast.getView() instanceof LinearLayout) {
                    ImageView image = new ImageView(appContext);
                    image.setImageResource(iconResId);
                    image.setAdjustViewBounds(true);
                    // 25 dp converted with system display metrics, for example 75 px at density 3;
                    // min and max are both set so the icon is exactly that size.
                    int iconSizePx = UiUtils.dpToPx(25);
                    image.setMinimumHeight(iconSizePx);
                    image.setMinimumWidth(iconSizePx);

                    image.setMaxWidth(iconSizePx);
                    image.setMaxHeight(iconSizePx);

                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                    toastLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // Index 0 places the icon to the left of the message in the now horizontal
                    // layout.
                    toastLayout.addView(image, 0);

                    TextView text = (TextView) toastLayout
                            .findViewById(android.R.id.message);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) text
                            .getLayoutParams();
                    // Keeps the text vertically centered next to the icon.
                    params.gravity = Gravity.CENTER_VERTICAL
                            | Gravity.LEFT;
                    text.setLayoutParams(params);
                }
                toast.show();
                // The looper ends once the toast is gone, and with it the thread.
                final Looper looper = Looper.myLooper();
                // Quits after 5000 ms for LENGTH_LONG and 3500 ms otherwise. loop() then returns
                // and the thread finishes. The quit must be posted before loop() because loop()
                // blocks.
                new Handler(looper).postDelayed(new Runnable() {
                    public void run() {
                        looper.quit();
                    }
                }, duration == Toast.LENGTH_LONG ? 5000 : 3500);
                Looper.loop();
            }
        }).start();
    }

    public static void showDialog(Context context, String message,
                                  DialogInterface.OnClickListener okClickListener) {
        // The negative button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.toast_info)
                .setTitle(R.string.warning)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, okClickListener)
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    @SuppressLint("MissingPermission")
    public static void configureAd(final View view, final int visibility) {
        // The parent must be a RelativeLayout, or the casts below throw ClassCastException.
        final AdView adView = (AdView) view;
        if (adView == null || adView.getParent() == null) {
            return;
        }
        adView.setAdListener(new AdListener() {

            @Override
            public void a() {
                ((RelativeLayout) adView.getParent()).setVisibility(visibility);
            }
        });
        ((RelativeLayout) adView.getParent()).setVisibility(View.GONE);
        // The ad is loaded only when this check returns 0; otherwise the parent stays hidden.
        if (com.google.android.gms.common.b.a().a(view.getContext()) == 0) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1. Any Throwable closes both streams and returns
     * false, so a partial output file may remain.
     */
    public static boolean copyFile(String inputPath, String outputPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

            out.flush();
            out.close();
            in.close();
        } catch (Throwable e) {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            return false;
        }
        return true;
    }

    /**
     * Uses system display metrics, so no Context is needed. The cast truncates, for example 25 dp
     * at density 1.5 gives 37.5, which becomes 37.
     */
    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, Resources.getSystem().getDisplayMetrics());
    }

    public static void showErrorToast(Context context, String msg) {
        showErrorToastWithDuration(context, msg, Toast.LENGTH_LONG);
    }

    private static void showErrorToastWithDuration(Context context, String msg,
                                                   int duration) {
        // Prefixes the message with the localized error string, then shows it with the error icon.
        String text = context.getString(R.string.error) + ": " + msg;
        showToastWithIcon(context, text, duration, R.drawable.toast_error);
    }

    public static boolean isLargeScreen(Context context) {
        // Compares only the screen-size bits, so both LARGE and XLARGE count as large.
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True when at least one activity can handle the speech recognition intent; any exception
     * yields false.
     */
    public static boolean hasSpeechRecognizer(Context context) {
        try {
            final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
            return (infos.size() > 0);
        } catch (Throwable e) {
            return false;
        }

    }

    public static void toggleKeyboard(Context context) {
        // Toggles the soft keyboard with SHOW_IMPLICIT; does nothing if the service is missing.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }
}
