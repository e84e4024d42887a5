/*
 * Base class that every screen extends. It holds the managers, starts screens with a transition,
 * shows the connection error and decides when a menu or topic opens. Dates are read as Tokyo
 * wall-clock time. An openedAt whose year is 1000 to 1999 is relative, counting year % 1000 days
 * after the install date in spm. openScreen calls initialize right after setContentView, so the
 * manager getters return null before that.
 */
package jp.co.cylavik.momatsuda.fortune.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.cylavik.momatsuda.fortune.Prefix;
import jp.co.cylavik.momatsuda.fortune.commons.CommonsKt;
import jp.co.cylavik.momatsuda.fortune.model.BillingManager;
import jp.co.cylavik.momatsuda.fortune.model.IdManager;
import jp.co.cylavik.momatsuda.fortune.model.RealmManager;
import jp.co.cylavik.momatsuda.fortune.model.SharedPreferencesManager;
import jp.co.cylavik.momatsuda.fortune.model.realm.ContentsInfoParams;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Base of every screen: the managers, screen changes, the connection error and the release rule.
 */
public class CustomActivity extends Activity {
    private static final TimeZone TOKYO = TimeZone.getTimeZone("Asia/Tokyo");

    private RealmManager realmManager;
    private SharedPreferencesManager spm;
    private IdManager idManager;
    private BillingManager billingManager;

    /** Creates the managers, takes the display size and hides the progress bar. */
    public void initialize(ProgressBar progressBar) {
        realmManager = new RealmManager(this);
        spm = new SharedPreferencesManager(this);
        idManager = new IdManager();
        billingManager = new BillingManager();
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        Prefix.Companion.setDisplaySize(size);
        progressBar.setVisibility(View.INVISIBLE);
    }

    public RealmManager getRealmManager() { return realmManager; }
    public SharedPreferencesManager getSpm() { return spm; }
    public IdManager getIdManager() { return idManager; }
    public BillingManager getBillingManager() { return billingManager; }
    public void setBillingManager(BillingManager billingManager) { this.billingManager = billingManager; }

    /** Starts the next screen; "left" and "right" pick the slide's direction. */
    public void presentNextActivity(Activity activity, Intent intent, boolean clearTop, String direction) {
        // With clearTop, an existing instance of the target is reused and the screens above it
        // close, instead of a new copy stacking.
        if (clearTop) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        // Only "left" slides; any other value, including "right", fades.
        if (direction.equals("left")) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public void connectionError(Activity activity, Function0<Unit> onOk) {
        CommonsKt.showAlertDialog(activity, Prefix.connectionErrorMainMessage, Prefix.connectionErrorSubMessage, "OK", onOk);
    }

    public boolean checkMenuReleased(ContentsInfoParams contentsInfo) {
        return isMenuReleased(contentsInfo, spm.getInstallDate());
    }

    /** Days from today until openedAt (0 today, negative once past). */
    public int getSubMenuOpenedAtDifferenceDays(String openedAt) {
        return openedAtDifferenceDays(openedAt, spm.getInstallDate(), new Date());
    }

    public int getMatchParent() { return ViewGroup.LayoutParams.MATCH_PARENT; }

    public int getWrapContent() { return ViewGroup.LayoutParams.WRAP_CONTENT; }

    public <T> T then(boolean condition, T value) {
        return Prefix.Companion.then(condition, value);
    }

    /** Inside its open period now; a 1000-year openedAt counts as days after installDate. */
    public static boolean isMenuReleased(ContentsInfoParams contentsInfo, String installDate) {
        Date now = new Date();
        // Both bounds are strict. At exactly openedAt, or at or after closedAt, the menu counts as
        // not released, and closedAt is never made relative.
        return openedAt(contentsInfo.getOpenedAt(), installDate).before(now) && now.before(parse(contentsInfo.getClosedAt()));
    }

    public static int openedAtDifferenceDays(String openedAt, String installDate, Date today) {
        // Both ends are cut to Tokyo midnight first, so the time of day is ignored: opening
        // tomorrow at 23:00, seen today at 09:00, gives 1. Tokyo has no daylight saving, so the
        // division is exact.
        return (int) ((startOfDay(openedAt(openedAt, installDate)) - startOfDay(today)) / (24L * 60 * 60 * 1000));
    }

    private static Date openedAt(String openedAt, String installDate) {
        Calendar calendar = Calendar.getInstance(TOKYO, Locale.JAPAN);
        calendar.setTime(parse(openedAt));
        int year = calendar.get(Calendar.YEAR);
        // For example, openedAt 1003-01-01 has year 1003, so the result is the install moment plus
        // 3 days, keeping the install time of day. With no install date stored, the count starts
        // from now.
        if (year / 1000 == 1) {
            calendar.setTime(installDate.isEmpty() ? new Date() : parse(installDate));
            calendar.add(Calendar.DATE, year % 1000);
        }
        return calendar.getTime();
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance(TOKYO, Locale.JAPAN);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static Date parse(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN);
        format.setTimeZone(TOKYO);
        try {
            // Only the first 19 characters count, with T made a space, so a yyyy-MM-ddTHH:mm:ss
            // text with a trailing offset is read as Tokyo time. Fewer than 19 characters throws
            // StringIndexOutOfBoundsException.
            return format.parse(date.substring(0, 19).replace("T", " "));
        } catch (ParseException e) {
            // A text that does not parse becomes an unchecked exception carrying that text, so
            // callers get no error value to check.
            throw new IllegalArgumentException(date, e);
        }
    }
}
