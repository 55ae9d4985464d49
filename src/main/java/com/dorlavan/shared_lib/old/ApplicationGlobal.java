/*
 * Holds the app-wide analytics instance and sends events and ad hits to two trackers at once.
 * onCreate creates the analytics instance first. getTracker then builds each tracker lazily on
 * first use and caches it, so every later trackEvent or trackAd call goes through the same two
 * objects. Each event or ad hit is built once and sent to both the APP_TRACKER and the
 * GLOBAL_TRACKER.
 */
package com.dorlavan.shared_lib.old;

import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.analytics.h;
import com.dorlavan.shared_lib.ActivityHelper.AdEvent;
import com.dorlavan.shared_lib.ActivityHelper.AdInfo;
import com.dorlavan.shared_lib.R;
import com.dorlavan.shared_lib.UiUtils;

import java.security.InvalidParameterException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApplicationGlobal extends Application {

    public enum TrackerId {
        APP_TRACKER, GLOBAL_TRACKER
    }

    /**
     * Set in onCreate. getTracker dereferences it, so no tracker can be built before onCreate has
     * run.
     */
    private com.google.android.gms.analytics.d analytics;
    /**
     * Cache keyed by TrackerId ordinal, sized for the two enum values.
     */
    private SparseArray<h> trackers = new SparseArray<>(2);

    /**
     * Synchronized so two threads asking for the same id cannot both create and append a tracker.
     * The APP_TRACKER comes from analytics.a given the ga_app_tracker XML resource, and the
     * GLOBAL_TRACKER from a string id. Each gets the "&cu" field set before it is cached, and
     * later calls return the cached one.
     */
    private synchronized h getTracker(TrackerId trackerId) {
        if (trackers.get(trackerId.ordinal()) == null) {
            h t = null;
            switch (trackerId) {
                case APP_TRACKER:
                    t = analytics.a(R.xml.ga_app_tracker);
                    break;
                case GLOBAL_TRACKER:
                    t = analytics.a("UA-00000000-0");
                    break;
            }
            t.a("&cu", "RUB");
            trackers.append(trackerId.ordinal(), t);
        }
        return trackers.get(trackerId.ordinal());
    }

    public void trackEvent(String action) {
        // Passes a null label.
        trackEvent(action, null);
    }

    public void trackEvent(String action, String label) {
        // Uses one fixed category string for every two-argument event.
        trackEvent("\u041f\u043e\u043f\u0443\u043b\u044f\u0440\u043d\u043e\u0441\u0442\u044c \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0439",
                action, label);
    }

    public void trackEvent(String category, String action, String label) {
        // The same builder serves both trackers, and builder.a() is called once per tracker.
        com.google.android.gms.analytics.e.a builder = new com.google.android.gms.analytics.e.a().a(category).b(action).c(label);

        getTracker(TrackerId.APP_TRACKER).a(builder.a());
        getTracker(TrackerId.GLOBAL_TRACKER).a(builder.a());
    }

    public void trackAd(AdEvent event, AdInfo info) {
        // A null event sends nothing. Any other failure while building or sending, including a
        // null info, is swallowed by the catch below.
        if (event == null) return;

        try {
            com.google.android.gms.analytics.a.a builder = new com.google.android.gms.analytics.a.a()
                    .a(info.b())
                    .b("Admob ads")
                    .c(UiUtils.getAppName(this)) // Название приложения.
                    .a(parsePrice("59.00")) // Стоимость (RUB)
                    .a(1);

            com.google.android.gms.analytics.e.d hit = new com.google.android.gms.analytics.e.d().a(builder);

            getTracker(TrackerId.APP_TRACKER).a(hit.a());
            getTracker(TrackerId.GLOBAL_TRACKER).a(hit.a());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Extracts the first run of digits mixed with dots, commas, whitespace or plus signs, strips
     * whitespace and normalises the separator. "1,5" has one comma and no dot, so it becomes 1.5.
     * "1,234,567" has two commas, which are dropped to give 1234567. "59.00" has no comma and
     * parses as 59.0. Input with no digit throws InvalidParameterException.
     */
    private double parsePrice(String price) throws InvalidParameterException {
        Matcher m = Pattern.compile("(\\d+[[\\.,\\s]\\d+]*)").matcher(price);
        if (m.find()) {
            String parsedPrice = m.group().replaceAll("\\s+", "");
            if (parsedPrice.contains(",")) {
                if (!parsedPrice.contains(".") && parsedPrice.length() - parsedPrice.replace(",", "").length() <= 1) {
                    // One delimiter (,) - decimal
                    parsedPrice = parsedPrice.replace(",", ".");
                } else {
                    // delimiter grouping ("," or ".")
                    parsedPrice = parsedPrice.replace(",", "");
                }
            }

            return Double.parseDouble(parsedPrice);
        }
        throw new InvalidParameterException(price + " is not a valid parameter.");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SettingsActivity.wrapLocale(this);
        // Creates the analytics instance before any tracker is requested, then sends one initial
        // hit on the APP_TRACKER.
        analytics = com.google.android.gms.analytics.d.a((Context) this);
        analytics.a(this);
        getTracker(TrackerId.APP_TRACKER).a(new com.google.android.gms.analytics.e.d().a());
    }
}
