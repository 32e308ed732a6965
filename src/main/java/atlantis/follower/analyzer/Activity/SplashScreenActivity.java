/*
 * Handles an app launch from a push notification or a normal start. Push extras "type" and
 * "target" can open a URL in a browser or an app page in the store. Only when no push type is
 * present does it register the device with the backend. The reply fills the static Settings flags
 * that later screens read, then LoginActivity opens.
 */
package atlantis.follower.analyzer.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import atlantis.follower.analyzer.R;
import atlantis.follower.analyzer.Settings.Settings;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Stays "none" when the intent has no extras or no "type" extra. That is the only case that
     * registers and moves on to login.
     */
    String pushType = "none";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        new Settings(this);

        Bundle bundle = getIntent().getExtras();

        if(bundle != null) {
            pushType = bundle.getString("type", "none");

            String target = bundle.getString("target", "none");

            // Both push actions need a real target. The default "none" means the notification
            // carried no target, so nothing is opened.
            if(pushType.equals("browser") && ! target.equals("none")){

                Intent serviceOnPush = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                startActivity(serviceOnPush);
            }

            if(pushType.equals("store") && ! target.equals("none")){

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + target)));
                } catch (ActivityNotFoundException anfe) {
                    // Falls back to the web store page when no app handles the market: scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + target)));
                }

            }

        }


        // A push launch skips registration. In that case nothing in this method starts
        // LoginActivity.
        if(pushType.equals("none")){
            Settings.request("device/register", null, new Settings.VolleyCallback() {

                @Override
                public void onSuccess(String result) {
                    try{
                        JSONObject jsonObject = new JSONObject(result);
                        if(jsonObject.getString("status").equals("ok")){

                            JSONObject jsonData = jsonObject.getJSONObject("data");

                            // These server values drive behaviour elsewhere. For example, loginAds
                            // gates the interstitial after login, and rateUs gates the counter in
                            // UserListActivity.
                            Settings.deviceToken = jsonData.getString("deviceToken");
                            Settings.adsSplash = jsonData.getBoolean("adsSplash");
                            Settings.adsFrequency = jsonData.getInt("adsFrequency");

                            Settings.rateUs = jsonData.getBoolean("rateUs");
                            Settings.rateUsFrequency = jsonData.getInt("rateUsFrequency");
                            Settings.loginAds = jsonData.getBoolean("loginAds");

                            Settings.setPref("deviceToken", Settings.deviceToken);
                            Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }else{
                            // A non-ok reply still carries display text, shown as-is with the
                            // server's button label.
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            String description = jsonData.getString("description");
                            String button = jsonData.getString("button");

                            Settings.alertDialog(description, button);
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                        Settings.alertDialog(getResources().getString(R.string.error), getResources().getString(R.string.okey));
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    Settings.alertDialog(getResources().getString(R.string.error), getResources().getString(R.string.okey));
                }
            });
        }

    }
}
