/*
 * Sends calls to Instagram's mobile API through a shared Volley queue and hands each raw response
 * string to a VolleyCallback. Most calls build their path from the static CurrentUser.id, so that
 * id must be set before anything but login. The write calls (login, follow, unFollow) serialize a
 * JSON body, sign it with hmacSha256 and send it as form fields, and request() adds default
 * headers and queues the call. The constructor must run before login, because deviceID reads the
 * activity it stores.
 */
package atlantis.follower.analyzer.Settings;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import atlantis.follower.analyzer.Model.CurrentUser;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.security.Key;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class Instagram {

    /**
     * Sent as the ig_sig_key_version field next to every signed body.
     */
    public static final String SIG_KEY_VERSION = "4";
    public static final String SIG_KEY = "YOUR_SIG_KEY";
    public static Activity activity;
    public static String apiUrl = "https://i.instagram.com/api/v1/";


    //Keep the activity used to read the device id
    public Instagram(Activity activity) {
        Instagram.activity = activity;
    }

    //Callback for server responses
    public interface VolleyCallback {
        void onSuccess(String result);

        void onError(VolleyError error);
    }

    //Get Details of specific User
    public static void getInfo(final VolleyCallback callback, long user_id) {

        // A user_id of 0 falls back to the signed-in account; for example, getInfo(cb, 0) requests
        // users/<CurrentUser.id>/info/.
        String endPoint = "users/" + CurrentUser.id + "/info/";

        //Check if It's for a specific user or current user
        if (user_id != 0) {
            endPoint = "users/" + user_id + "/info/";
        }

        request(Request.Method.GET, apiUrl + endPoint, null, callback, null);
    }

    //Get the followers of the current user
    public static void getFollowers(final VolleyCallback callback, String max_id) {

        // Passing max_id appends it as a query parameter to ask for a later page, and null
        // requests the first page.
        String endPoint = "friendships/" + CurrentUser.id + "/followers/";

        //Check if it's a second or more request
        if (max_id != null) {
            endPoint = "friendships/" + CurrentUser.id + "/followers/?max_id=" + max_id;
        }

        request(Request.Method.GET, apiUrl + endPoint, null, callback, null);
    }

    //Get the following of the current user
    public static void getFollowing(final VolleyCallback callback, String max_id) {

        // Uses the same max_id paging as getFollowers, for the accounts the user follows.
        String endPoint = "friendships/" + CurrentUser.id + "/following/";

        //Check if it's a second or more request
        if (max_id != null) {
            endPoint = "friendships/" + CurrentUser.id + "/following/?max_id=" + max_id;
        }

        request(Request.Method.GET, apiUrl + endPoint, null, callback, null);
    }

    //Get the feed of the current user
    public static void getFeed(final VolleyCallback callback, String max_id) {

        // Uses the same max_id paging, applied to the user's own media feed.
        String endPoint = "feed/user/" + CurrentUser.id + "/";

        //Check if it's second or more request
        if (max_id != null) {
            endPoint = "feed/user/" + CurrentUser.id + "/?max_id=" + max_id;
        }

        request(Request.Method.GET, apiUrl + endPoint, null, callback, null);
    }


    //Unfollow a user
    public static void unFollow(final VolleyCallback callback, long user_id) {

        // The target id goes both into the path and into the signed body, together with the
        // caller's own id as _uid.
        String endPoint = "friendships/destroy/" + String.valueOf(user_id) + "/";


        //Build the JSON Object
        JSONObject data = new JSONObject();

        try {
            data.put("_uid", CurrentUser.id);
            data.put("user_id", user_id);

        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and the request is still sent with the
            // fields set so far.
            e.printStackTrace();
        }

        //Convert to json string
        String json = data.toString();

        //build the params
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ig_sig_key_version", SIG_KEY_VERSION);
        // The value is the hex signature, a dot, then the JSON text itself, so the signature
        // covers exactly the text sent. For example, {"a":1} becomes the 64 hex characters of its
        // HMAC followed by .{"a":1}.
        params.put("signed_body", hmacSha256(json) + "." + json);

        request(Request.Method.POST, apiUrl + endPoint, params, callback, null);


    }


    //Follow a user
    public static void follow(final VolleyCallback callback, long user_id) {

        // Mirrors unFollow with the create endpoint, using the same body fields and signing.
        String endPoint = "friendships/create/" + String.valueOf(user_id) + "/";


        //Build the JSON Object
        JSONObject data = new JSONObject();

        try {
            data.put("_uid", CurrentUser.id);
            data.put("user_id", user_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Convert to json string
        String json = data.toString();

        //build the params
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ig_sig_key_version", SIG_KEY_VERSION);
        params.put("signed_body", hmacSha256(json) + "." + json);

        request(Request.Method.POST, apiUrl + endPoint, params, callback, null);


    }


    //Start login request to Instagram
    public static void login(String username, String password, final VolleyCallback callback) {


        //Build the JSON Object
        JSONObject data = new JSONObject();

        try {
            // device_id comes from the Android id and needs the activity given to the constructor,
            // while guid is a fresh random UUID on every login call.
            data.put("device_id", deviceID());
            data.put("guid", UUID.randomUUID().toString());
            data.put("username", username);
            data.put("password", password);
            data.put("login_attempt_count", "0");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Convert to json string
        String json = data.toString();

        //build the params
        Map<String, String> params = new LinkedHashMap<>();
        // Uses the same signing scheme as follow and unFollow.
        params.put("ig_sig_key_version", SIG_KEY_VERSION);
        params.put("signed_body", hmacSha256(json) + "." + json);

        String endPoint = "accounts/login/";
        request(Request.Method.POST, apiUrl + endPoint, params, callback, null);

    }

    /**
     * Queues one StringRequest on the shared Volley queue, sending success to callback.onSuccess
     * and any Volley failure to callback.onError. A null params map becomes an empty one so
     * getParams never returns null.
     */
    public static void request(int method, final String apiUrl, Map<String, String> params, final VolleyCallback callback, Map<String, String> headers) {

        if (params == null) {
            params = new HashMap<>();
        }


        // The default headers apply only when the caller passes null, and a caller-supplied map
        // replaces all of them, User-Agent included.
        if (headers == null) {
            headers = new LinkedHashMap<>();
            headers.put("Connection", "close");
            headers.put("Accept", "*/*");
            headers.put("Cookie2", "$Version=1");
            headers.put("Accept-Language", "en-US");
            headers.put("User-Agent", getUserAgent());
        }

        // These are copied into final locals because the anonymous request subclass can only
        // capture effectively final variables, and params and headers may have been reassigned
        // above.
        final Map<String, String> finalParams = params;
        final Map<String, String> finalHeaders = headers;

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(method, apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Debug",response);
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley reads this to build the form-encoded body of POST requests, and the
                // callers' LinkedHashMap keeps ig_sig_key_version ahead of signed_body.
                return finalParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return finalHeaders;
            }
        };

        // 3600000 ms gives each attempt a one-hour timeout, while the retry count and backoff keep
        // Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3600000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        try {
            // If add throws, the exception is printed and swallowed, and the callback is then
            // never called.
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    //Logout from Instagram
    public static void logout() {

        //Clear current user
        CurrentUser.clear();

        //Remove Shared Preferences
        Settings.removePref(Constants.LOGIN_PREF);
        // Together these calls remove every preference key listed in Constants, and Settings.login
        // is then set to false.
        Settings.removePref(Constants.LOGIN_USERNAME);
        Settings.removePref(Constants.LOGIN_PASSWORD);
        Settings.removePref(Constants.CHECK_FOLLOWING_SAVE);
        Settings.removePref(Constants.CHECK_FOLLOWERS_SAVE);
        Settings.removePref(Constants.FOLLOWING_PREF);
        Settings.removePref(Constants.FOLLOWERS_PREF);
        Settings.login = false;

    }

    //Create a User agent
    public static String getUserAgent() {
        // Fills the device's manufacturer, device and model into a fixed template, so two devices
        // differ only in those three fields.
        return new Formatter().format("Instagram %s Android (18/4.3; 320dpi; 720x1280; %s; %s; %s; qcom; en_US)",
                "9.3.0",
                Build.MANUFACTURER,
                Build.DEVICE,
                Build.MODEL).toString();
    }

    //Get Device ID
    public static String deviceID() {
        // The android.provider class is named in full because Settings in this package resolves to
        // the app's own class. android_id is read through the static activity, and "android-" is
        // prefixed to it.
        String deviceId = android.provider.Settings.Secure.getString(activity.getApplicationContext()
                .getContentResolver(), "android_id");
        return "android-" + deviceId;
    }

    //Sign a string with HMAC-SHA256 and return it as hex
    public static String hmacSha256(String data) {
        String digest = null;

        try {
            // Both key and data use the platform default charset. On any exception the stack trace
            // is printed and the method returns null.
            Key key = new SecretKeySpec(SIG_KEY.getBytes(), "HmacSHA256");
            Mac mac = Mac.getInstance(key.getAlgorithm());
            mac.init(key);
            byte[] bytes = mac.doFinal(data.getBytes());
            digest = bytesToHex(bytes);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return digest;
    }


    //Convert bytes to a hex string and return it
    public static String bytesToHex(byte[] bytes) {

        // Each byte takes two hex digits, so the capacity is exact; for example, a 32-byte HMAC
        // gives 64 characters.
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        Formatter formatter = new Formatter(hex);

        for (byte b : bytes) {
            // %02x prints a negative byte such as -1 as ff, because Formatter renders a Byte in
            // hex as an unsigned value.
            formatter.format("%02x", b);
        }

        return hex.toString();
    }


}
