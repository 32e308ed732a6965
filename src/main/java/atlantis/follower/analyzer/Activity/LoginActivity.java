/*
 * Signs the user in to Instagram and then opens MainActivity. Login runs either automatically with
 * saved credentials or from the typed username and password. The Volley callback in login parses
 * the reply, fills the static CurrentUser fields and saves the credentials. The interstitial ad
 * ties into navigation: when it is shown, MainActivity is opened from its onAdClosed listener
 * instead of directly. A progress dialog stays up from the start of each attempt until the
 * callback returns.
 */
package atlantis.follower.analyzer.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import atlantis.follower.analyzer.Model.CurrentUser;
import atlantis.follower.analyzer.R;
import atlantis.follower.analyzer.Settings.Instagram;
import atlantis.follower.analyzer.Settings.Settings;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.crash.FirebaseCrash;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity{

    /**
     * Loaded once in onCreate and reloaded each time it closes, so a later successful login can
     * find it already loaded and show it.
     */
    private InterstitialAd mInterstitialAd;

    private Button loginButton;
    private EditText usernameEditText, passwordEditText;
    private ProgressDialog dialog;

    private static final String TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Settings.splashPub);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // The load request goes out before the listener is set. The listener's onAdClosed is the
        // only route to MainActivity when the ad was shown in onSuccess.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });


        // Both helpers are constructed with this activity before any Settings or Instagram static
        // method is called below.
        new Settings(this);

        new Instagram(this);


        this.loginButton = (Button)findViewById(R.id.loginButton);
        this.usernameEditText = (EditText)findViewById(R.id.username);
        this.passwordEditText = (EditText)findViewById(R.id.password);
        this.dialog = new ProgressDialog(this);

        // A non-cancelable dialog blocks a second attempt until the login callback dismisses it.
        this.dialog.setCancelable(false);

        // When Settings.checkLogin() is true, the saved credentials are sent without any user
        // input. Otherwise Instagram.logout() runs and the form waits for the button.
        if(Settings.checkLogin()){
            dialog.setMessage(getResources().getString(R.string.login_progress));
            dialog.show();
            String username = Settings.getPref("username");
            String password = Settings.getPref("password");

            login(username, password);
        }else{
            Instagram.logout();
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setMessage(getResources().getString(R.string.progress));
                dialog.show();

                // Typed values are trimmed before sending. These trimmed values are what a
                // successful login saves.
                String username = usernameEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString().trim();

                login(username, password);
            }
        });

    }

    /**
     * Sends the credentials through Instagram.login. Every outcome dismisses the progress dialog
     * first. An "ok" status continues to MainActivity. Any other status, or a parse exception,
     * shows a generic error alert. An HTTP error shows the server's message.
     */
    private void login(final String username, final String password){

        Instagram.login(username, password, new Instagram.VolleyCallback(){

            @Override
            public void onSuccess(String result){
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(result);

                    if (json.getString("status").equals("ok")){
                        JSONObject jsonUser = json.getJSONObject("logged_in_user");
                        long userID = jsonUser.getLong("pk");
                        String user_name = jsonUser.getString("username");
                        String full_name = jsonUser.getString("full_name");
                        String profile_pic_url = jsonUser.getString("profile_pic_url");

                        // CurrentUser is static, so these values last past this activity for the
                        // screens opened next.
                        CurrentUser.id = userID;
                        CurrentUser.username = user_name;
                        CurrentUser.full_name = full_name;
                        CurrentUser.profile_pic = profile_pic_url;

                        // Credentials are stored only after the server answers "ok", so the
                        // automatic login in onCreate replays only a pair that worked.
                        Settings.setPref("username", username);
                        Settings.setPref("password", password);

                        // The ad is shown only when the server-provided loginAds flag is on and
                        // the ad has finished loading. Otherwise the app goes straight to
                        // MainActivity, so a slow ad never blocks login.
                        if(Settings.loginAds && mInterstitialAd.isLoaded()){
                            mInterstitialAd.show();
                        }else{
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    }else{
                        Settings.alertDialog(getResources().getString(R.string.error), getResources().getString(R.string.okey));
                    }
                }
                catch(Exception er){
                    FirebaseCrash.report( new Exception(Settings.getUUID() + " - Cannot connect instagram api"));
                    Settings.alertDialog(getResources().getString(R.string.error), getResources().getString(R.string.okey));
                }
            }

            @Override
            public void onError(VolleyError error) {
                dialog.dismiss();

                try{
                    // The server's JSON error body supplies the alert text. If networkResponse is
                    // null, as when no response arrived, or the body is not JSON with "message",
                    // the catch shows the generic error instead.
                    String response = new String(error.networkResponse.data, "UTF-8");
                    JSONObject jsonObject = new JSONObject(response);

                    String message = jsonObject.getString("message");

                    Settings.alertDialog(message, getResources().getString(R.string.okey));

                    usernameEditText.setText("");
                    passwordEditText.setText("");
                    usernameEditText.setFocusableInTouchMode(true);
                    usernameEditText.requestFocus();

                    FirebaseCrash.report( new Exception(Settings.getUUID() + " - " + message));

                }catch(Exception e){
                    e.printStackTrace();
                    Settings.alertDialog(getResources().getString(R.string.error), getResources().getString(R.string.okey));
                }
                // Runs after either branch above, so every error path records "fail" under
                // "login".
                Settings.setPref("login", "fail");
            }
        });
    }

}
