package atlantis.follower.analyzer.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.android.volley.Request;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Settings {

    //Ad unit ids
    public static final String splashPub = "YOUR_SPLASH_PUB";
    public static final String bannerPub = "YOUR_BANNER_PUB";

    //Address of the app's own server
    public static String serverUrl = "https://app.example/api/";

    //Settings answered by the app's server
    public static boolean adsSplash = false;
    public static int adsFrequency = 0;
    public static int adsCount = 0;
    public static boolean loginAds = false;
    public static boolean rateUs = false;
    public static int rateUsFrequency = 0;
    public static int rateUsCount = 0;
    public static String deviceToken = "";
    public static boolean login = false;

    public static Activity activity;
    private static SharedPreferences preferences;

    //Keep the activity used for dialogs and its preferences
    public Settings(Activity activity) {
        Settings.activity = activity;
        Settings.preferences = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    //Callback for the app server's responses
    public interface VolleyCallback extends Instagram.VolleyCallback {
    }

    public static String getPref(String key) {
        return preferences.getString(key, "");
    }

    public static void setPref(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void removePref(String key) {
        preferences.edit().remove(key).apply();
    }

    //A saved login that completed an analysis
    public static boolean checkLogin() {
        return getPref(Constants.LOGIN_PREF).equals("ok");
    }

    //The id of this install, made once and kept
    public static String getUUID() {
        String uuid = getPref("uuid");
        if (uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            setPref("uuid", uuid);
        }
        return uuid;
    }

    public static void alertDialog(String message, String button) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(button, null).show();
    }

    //Format counts and averages, e.g. 1,234 and 3.5
    public static String numberFormat(double number) {
        return new DecimalFormat("#,##0.##").format(number);
    }

    //Post to the app's own server with the id of this install
    public static void request(String endPoint, Map<String, String> params, VolleyCallback callback) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("uuid", getUUID());

        Instagram.request(Request.Method.POST, serverUrl + endPoint, params, callback, null);
    }
}
