/*
 * Static helpers shared across the app: typed access to the default SharedPreferences, input
 * checks by regular expression, centered custom toasts, URL building with the stored token,
 * location and screen-size helpers, and the logout cleanup in clearUserData. Preference, network
 * and broadcast helpers read ApplicationLike.context directly, so it must be set before they run;
 * the toast helpers show nothing while it is null. The user id and token kept in preferences are
 * read by isLoggedIn, getToken and appendToken and removed again by clearUserData. Screen metrics
 * are read once and cached in static fields.
 */
package com.gartatia.chain.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.R;
import com.gartatia.chain.base.BaseActivity;
import com.lzy.okgo.OkGo;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * Also treats the literal text "null" as empty, so null, "" and "null" give true, while " "
     * gives false.
     */
    public static boolean isEmptyString(String s) {
        return s == null || s.length() == 0 || s.equals("null");
    }

    /**
     * Picks the editor call from the runtime type of value; any other type, including null or
     * Double, writes nothing, yet commit still runs. commit writes synchronously on the calling
     * thread.
     */
    public static void putPreference(Context context, String key, Object value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ApplicationLike.context);
        SharedPreferences.Editor editor = settings.edit();

        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        editor.commit();
    }

    /**
     * The type of the default selects which getter runs, and the stored value is returned in its
     * place when the key exists. Callers cast the result, so the default must have the type the
     * key was written with, or SharedPreferences throws ClassCastException; a default of any other
     * type, such as null, is returned unchanged.
     */
    public static Object getPreference(Context context, String key, Object defaultValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ApplicationLike.context);
        if (defaultValue instanceof String) {
            defaultValue = settings.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            defaultValue = settings.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            defaultValue = settings.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            defaultValue = settings.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            defaultValue = settings.getFloat(key, (Float) defaultValue);
        }

        return defaultValue;
    }

    /**
     * A null key is ignored, and removing a key that is not stored causes no error.
     */
    public static void removePreference(Context context, String key) {
        if (key != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ApplicationLike.context);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(key);
            editor.commit();
        }
    }


    /**
     * Accepts exactly eleven digits starting with 147, optionally preceded by +86; a space or dash
     * anywhere makes it fail.
     */
    public static boolean isMobile147(String mobiles) {
        if (mobiles == null) {
            return false;
        }
        boolean matched = Pattern.matches("^(\\+86)?147\\d{8}$", mobiles);
        return matched;
    }

    /**
     * Requires eleven digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more; no country prefix
     * is accepted.
     */
    public static boolean isChinaMobile(String mobiles) {
        if (mobiles == null) {
            return false;
        }
        boolean matched = Pattern.matches("^1[34578]\\d{9}$", mobiles);
        return matched;
    }

    /**
     * Returns false when the service is missing or getActiveNetworkInfo throws, since ni then
     * stays null.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) ApplicationLike.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        else {
            NetworkInfo ni = null;
            try {
                ni = cm.getActiveNetworkInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ni != null && ni.isAvailable();
        }
    }

    /**
     * Shows the no-network toast as a side effect before returning false, so callers only need to
     * stop.
     */
    public static boolean checkNetwork(Context context) {
        boolean isAvailable = isNetworkAvailable(ApplicationLike.context);
        if (!isAvailable) {
            showShortToast(ApplicationLike.context, R.string.xyb_no_network);
        }
        return isAvailable;
    }

    /**
     * Zero means the metrics have not been read yet; scaleSize checks screenWidth to decide
     * whether to call initScreenMetrics.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static int screenDensity = 0;


    /**
     * Empty or "null" text is replaced with the network-error string; the short text variant below
     * has no such fallback and shows the text as given.
     */
    public static void showLongToast(Context context, String text) {
        if (ApplicationLike.context != null) {
            if (isEmptyString(text)) {
                text = ResourceUtils.getString(R.string.xyb_network_error);
            }
            View layout = LayoutInflater.from(ApplicationLike.context).inflate(R.layout.xyb_toast_layout, null);
            TextView toastTextView = (TextView) layout.findViewById(R.id.tv_content);
            toastTextView.setText(text);
            Toast toast = new Toast(ApplicationLike.context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        }

    }
    /**
     * Passing null is fine here because the toast is built from ApplicationLike.context.
     */
    public static void showShortToast(String text) {
        showShortToast(null,text);
    }
    public static void showShortToast(Context context, String text) {
        if (ApplicationLike.context != null) {

            View layout = LayoutInflater.from(ApplicationLike.context).inflate(R.layout.xyb_toast_layout, null);
            TextView toastTextView = (TextView) layout.findViewById(R.id.tv_content);

            toastTextView.setText(text);
            Toast toast = new Toast(ApplicationLike.context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }


    /**
     * Same centered custom layout as the text version, but the text comes from a string resource.
     */
    public static void showLongToast(Context context, int resId) {
        if (ApplicationLike.context != null) {
            View layout = LayoutInflater.from(ApplicationLike.context).inflate(R.layout.xyb_toast_layout, null);
            TextView toastTextView = (TextView) layout.findViewById(R.id.tv_content);
            toastTextView.setText(resId);
            Toast toast = new Toast(ApplicationLike.context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        }
    }

    public static void showShortToast(Context context, int resId) {
        if (ApplicationLike.context != null) {

            View layout = LayoutInflater.from(ApplicationLike.context).inflate(R.layout.xyb_toast_layout, null);
            TextView toastTextView = (TextView) layout.findViewById(R.id.tv_content);

            toastTextView.setText(resId);
            Toast toast = new Toast(ApplicationLike.context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }

    /**
     * Optional sign, digits, then an optional fraction that needs at least one digit: "-3.5" and
     * "+7" pass, while "3.", ".5" and "1e3" fail. isEmptyString runs first, so "null" fails too.
     */
    public static boolean isNumeric(String value) {
        if (isEmptyString(value)) {
            return false;
        }
        Pattern pattern = Pattern.compile("^[-+]?\\d+(\\.\\d+)?$");
        Matcher isNum = pattern.matcher(value);
        return isNum.matches();
    }

    /**
     * Both bounds are inclusive: lengths 6 to 12 pass, 5 and 13 fail. Characters are not checked
     * here; isValidPassword does that.
     */
    public static boolean isPasswordLength(String password) {
        if (password == null) return false;
        int len = password.length();
        if (len < 6 || len > 12) {
            return false;
        }
        return true;
    }

    /**
     * Only ASCII 0 to 9 count; null and empty give false through TextUtils.isEmpty.
     */
    public static boolean isDigitsOnly(String str) {

        return !TextUtils.isEmpty(str) && Pattern.compile("^[0-9]+$").matcher(str).matches();
    }


    /**
     * ASCII letters only; the empty string fails because + needs at least one character.
     */
    public static boolean isLettersOnly(String arg) {
        if (arg == null) {
            return false;
        }
        final String strPattern = "^[a-zA-Z]+$";
        final Pattern pattern = Pattern.compile(strPattern);
        final Matcher match = pattern.matcher(arg);
        return match.matches();
    }


    /**
     * Matches one word character (letter, digit or underscore) repeated to a total length of 6 to
     * 12: the first character plus 5 to 11 back-references, so "aaaaaa" passes while "aaaaa" or a
     * 13-character run fails.
     */
    public static boolean isRepeatedChar(String arg) {
        if (arg == null) {
            return false;
        }
        final String strPattern = "^(\\w)\\1{5,11}$";
        final Pattern pattern = Pattern.compile(strPattern);
        final Matcher match = pattern.matcher(arg);
        return match.matches();
    }

    public static boolean isValidPassword(String arg) {
        if (arg == null) {
            return false;
        }
        // Six to twelve characters from letters, digits and !@#$%^&*_-; the trailing - inside the
        // class is a literal hyphen, and spaces or other symbols fail.
        final String strPattern = "^[a-zA-Z0-9!@#$%^&*_-]{6,12}$";
        final Pattern pattern = Pattern.compile(strPattern);
        final Matcher match = pattern.matcher(arg);
        return match.matches();
    }

    public static void saveLocation(Context context, double lat, double lng) {
        // Skips only when both coordinates are exactly 0.0; a point with one zero coordinate is
        // still saved.
        if (lat != 0.0 || lng != 0.0) {
            // Stored as "lat,lng" through double-to-string conversion, so 31.2 and 121.5 become
            // "31.2,121.5", which getSavedLocation splits back.
            String value = lat + "," + lng;
            putPreference(ApplicationLike.context, "location geo", value);
        }
    }

    /**
     * Returns null when nothing is saved; the stored text must have the comma-separated form
     * written by saveLocation, since both parts go straight to Double.valueOf.
     */
    public static Location getSavedLocation(Context context) {
        String geoString = (String) getPreference(ApplicationLike.context, "location geo", "");
        Location location = null;
        if (!isEmptyString(geoString)) {
            String[] geo = geoString.split(",");
            location = new Location("");
            location.setLatitude(Double.valueOf(geo[0]));
            location.setLongitude(Double.valueOf(geo[1]));
        }
        return location;
    }

    /**
     * Starts the activity from the given context, which must be non-null; when no app handles the
     * URI, a long toast from a string resource is shown instead.
     */
    public static void openExternalUri(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppUtils.showLongToast(context, R.string.xyb_not_find_qq_app);
        }
    }

    /**
     * Logout cleanup in a fixed order: in-memory user state, stored session keys, the push flag,
     * the token header, the crash-report user id and the message count, then the cached account,
     * and only then the broadcasts, so screens that reload on them already see the logged-out
     * state.
     */
    public static void clearUserData(Context context) {
        final Context appContext = ApplicationLike.context;

        //clean loan cashed data
        UserManager.getInstance().setUser(null);
        UserManager.getInstance().setItems(null);
        AppUtils.removePreference(appContext, "s message list");
        AppUtils.removePreference(appContext, "s message time");
        AppUtils.removePreference(appContext, "pattern store key");
        AppUtils.removePreference(appContext, "pattern switch store key");
        AppUtils.removePreference(appContext, "s_xyb51_token");
        AppUtils.removePreference(appContext, "s_xyb51_id");
        AppUtils.removePreference(appContext, "s_xyb_hasWallet");
        AppUtils.removePreference(appContext, "s is time out mode");
        AppUtils.removePreference(appContext, "last_active_time");
        AppUtils.removePreference(appContext, "user_recommend_orderStatus");
        // The push flag is written as false rather than removed, so later reads see an explicit
        // false instead of their own default.
        AppUtils.putPreference(ApplicationLike.context, "have_set_push", false);

        // Drops the token from OkGo's common headers so later requests no longer carry it.
        OkGo.getInstance().removeCommonHeader("token");
        CrashReport.setUserId(ApplicationLike.context,null);
        BaseActivity.setNewMsgCount(0);

        //clean cached account
        clearCachedAccount(appContext);

        // Local broadcasts reach only receivers in this process; each action asks one screen to
        // reload its data.
        Intent blockIntent = new Intent("block_need_get_data");
        LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(blockIntent);

        Intent groupIntent = new Intent("group_list_need_get_data");
        LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(groupIntent);

        Intent BillIntent = new Intent("bill_list_need_get_data");
        LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(BillIntent);
        Intent RepayIntent = new Intent("repay_plan_browserneed_get_data");
        LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(RepayIntent);
        Intent jobIntent=new Intent("job_get_data");
        LocalBroadcastManager.getInstance(ApplicationLike.context).sendBroadcast(jobIntent);
    }

    /**
     * Removes the stored phone number key and the last-retrieve markers.
     */
    public static void clearCachedAccount(Context context) {
        final Context appContext = ApplicationLike.context;

        String mobilePhone = (String) getPreference(appContext, "s_cache_account", "");
        removePreference(appContext, "s gartatia loan phone");
        removePreference(appContext, "s last retrieve is success");
        removePreference(appContext, "s last retrieve user time");

    }

    /**
     * Reads the id stored at login through the given context; a null context yields the empty
     * default instead of an exception.
     */
    public static String getUserId(Context context) {
        String id="";
        if(context!=null){
            id=(String) getPreference(context, "s_xyb51_id", "");
        }
        return id;
    }

    /**
     * The stored value must have been written as a Boolean, since the result is cast; a null
     * context gives false.
     */
    public static boolean hasWallet(Context context) {
        boolean hasWallet=false;
        if(context!=null){
            hasWallet=(Boolean) getPreference(context,"s_xyb_hasWallet",false);
        }
        return hasWallet;
    }

    public static String getToken(Context context) {
        String token="";
        if(context!=null){
            token=(String) getPreference(context, "s_xyb51_token", "");
        }
        return token;
    }
    /**
     * Appends the stored token once: an empty URL or one already containing "token=" is returned
     * unchanged. The separator is & when a ? is present, so "/p" becomes "/p?token=abc" and
     * "/p?a=1" becomes "/p?a=1&token=abc".
     */
    public static String appendToken(Context context, String url) {
        String token = getToken(context);
        if (!isEmptyString(url) && !url.contains("token=")) {
            if (url.contains("?")) {
                url += "&token=" + token;
            } else {
                url += "?token=" + token;
            }
        }
        return url;
    }
    /**
     * Goes through appendParams, so a key of "scene" is dropped there and the URL comes back
     * unchanged.
     */
    public static String buildUrlWithParam(String url, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        return appendParams(url, params);
    }

    /**
     * Returns null for a null URL and the URL unchanged for a null map. The "scene" key is removed
     * from the caller's map itself, so the map is changed after the call. Keys are appended as
     * given and values URL-encoded in UTF-8, with null becoming empty; the order follows the map's
     * iteration.
     */
    public static String appendParams(String url, Map<String, String> params) {
        String result = url;
        if (url == null) return url;

        if (params != null) {
            try {
                // The catch covers maps that reject removal, such as unmodifiable ones.
                params.remove("scene");
            } catch (Throwable throwable) {
            }

            try {
                StringBuilder sb = new StringBuilder();
                sb.append(result);

                // Uses & when the URL already has a & or ? after its first character; otherwise
                // the query starts with ?.
                if (result.indexOf('&') > 0 || result.indexOf('?') > 0) {
                    sb.append("&");
                } else {
                    sb.append("?");
                }

                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String value = entry.getValue();
                    if (value == null) {
                        value = "";
                    }
                    // A key already present in the URL as ?key= or &key= is skipped, so existing
                    // values win over the map.
                    if (result.contains("&" + entry.getKey() + "=") || result.contains("?" + entry.getKey() + "=")) {
                        continue;
                    }
                    value = URLEncoder.encode(value, "UTF-8");
                    sb.append(entry.getKey()).append("=").append(value).append("&");
                }
                // Drops the last character: the trailing & after the final pair, or the separator
                // itself when nothing was appended. For example "/p?a=1" with b = "x y" builds
                // "/p?a=1&b=x+y&" and returns "/p?a=1&b=x+y", while an empty map returns "/p?a=1"
                // unchanged.
                sb.deleteCharAt(sb.length() - 1);
                result = sb.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Does nothing for a null context or empty URL. NEW_TASK is set so a non-activity context can
     * start the browser; a missing browser is only printed.
     */
    public static void openInBrowser(Context context, String str) {
        if (context == null || isEmptyString(str)) {
            return;
        }
        String urlWithToken = appendToken(context, str);
        // the token is kept out of the log
        Logger.logWarningWithTag("browser-url:", str);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse(urlWithToken);
        intent.setData(uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            activityNotFoundException.printStackTrace();
        }
    }

    /**
     * Logged in means a stored user id that is neither empty nor "null"; the token is not checked.
     */
    public static boolean isLoggedIn() {
        boolean loggedIn = !isEmptyString((String) getPreference(ApplicationLike.context, "s_xyb51_id", ""));
        return loggedIn;
    }

    public static String getAccount() {
        return (String) getPreference(ApplicationLike.context, "s account", "");
    }


    /**
     * Formats in the device's default time zone and locale, so 0 in a UTC+8 zone gives "1970-01-01
     * 08:00:00". If formatting throws, the current time is returned instead.
     */
    public static String formatDateTime(long timeMillis) {
        String formatDate = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date result = new Date(timeMillis);
            formatDate = formatter.format(result);
        } catch (Exception e) {
            formatDate = getCurrentDateTime();
        }

        return formatDate;
    }

    public static String getCurrentDateTime() {
        String dateString = "";
        try {
            Date date = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateString = formatter.format(date);
        } catch (Exception e) {
        }
        return dateString;
    }

    /**
     * Null and unparsable input such as "abc" or "1,5" give 0.0, so a real zero and a failed parse
     * look the same.
     */
    public static double parseDoubleSafe(String arg) {
        double result = 0.0;
        try {
            result = Double.parseDouble(arg);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Reads the default display's pixel size and density into the static cache.
     */
    private static void initScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) ApplicationLike.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.densityDpi;
    }

    /**
     * Width is screenWidth times factorW, truncated; height is that width times factorH, not a
     * share of the screen height. On a 1080-pixel-wide screen, 0.5 and 0.6 give 540 and 324.
     */
    public static int[] scaleSize(double factorW, double factorH) {
        if (screenWidth == 0) {
            initScreenMetrics();
        }
        int[] size = new int[2];
        size[0] = (int) (screenWidth * factorW);
        size[1] = (int) (size[0] * factorH);
        return size;
    }

    /**
     * Writes the size into the view's existing layout params, so the view must already have them,
     * as after being added to a parent or inflated with one.
     */
    public static void scaleView(View v, double factorW, double factorH) {
        int[] size = scaleSize(factorW, factorH);
        v.getLayoutParams().width = size[0];
        v.getLayoutParams().height = size[1];
    }
}
