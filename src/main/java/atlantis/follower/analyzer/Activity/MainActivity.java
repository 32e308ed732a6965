/*
 * Shows a logged-in account's statistics screen: it pages through the account info, following
 * list, follower list and media feed, folds the results into the static fields of CurrentUser, and
 * fills a header, six clickable category rows and a horizontally auto-scrolling strip of figures.
 * The info, following and feed requests start together from initActivity; the follower requests
 * start only once the last following page has arrived, so each follower can be marked by whether
 * it is in the following map. Each chain sets one of four completion flags on its last page, and
 * the callback that completes the set runs finishAnalyzeUser, which splits users into categories
 * and compares them with comma-separated id lists kept in Settings preferences. Row taps open
 * UserListActivity with a type code, sometimes after an interstitial ad, and a single main-looper
 * Handler drives the scroll strip until onDestroy clears it.
 */
package atlantis.follower.analyzer.Activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import atlantis.follower.analyzer.Model.CurrentUser;
import atlantis.follower.analyzer.Model.ScrollItem;
import atlantis.follower.analyzer.Model.User;
import atlantis.follower.analyzer.R;
import atlantis.follower.analyzer.Settings.Constants;
import atlantis.follower.analyzer.Settings.Instagram;
import atlantis.follower.analyzer.Settings.Settings;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own drawer listener, so onNavigationItemSelected handles each tap in the
 * navigation menu.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Progress dialog shown by initActivity; setDialog rewrites its message as pages arrive, and
     * whether it is still showing decides in analyzeFailed whether an alert appears.
     */
    private ProgressDialog dialog;
    /**
     * finishAnalyzeUser runs only when all four flags are true. A flag is set only by a response
     * with status "ok" on its final page; an error or a non-"ok" reply calls analyzeFailed instead.
     */
    private boolean CHECK_INFO = false, CHECK_FOLLOWERS = false, CHECK_FOLLOWING = false, CHECK_FEED = false;
    /**
     * Items for the auto-scrolling strip. The same list object is handed to ScrollAdapter, so
     * loadScrollView adds here and only has to notify the adapter.
     */
    private List<ScrollItem> dataList = new ArrayList<>();
    private RecyclerView scrollListView;
    private ScrollAdapter scrollAdapter;

    /* Navigation View Fields */
    private CircleImageView navProfile;
    private TextView navFullNameTextView;
    private TextView navUserNameTextView;

    /* Header Fields */
    private CircleImageView headerProfileImageView;
    private TextView headerUserNameTextView;
    private TextView countPostTextView, countFollowersTextView, countFollowingTextView;

    /* Custom List Row Fields */
    private LinearLayout growFollowers, lostFollowers, notFollowBack, notFollowMeBack, newFollowing, mutual;
    private TextView growFollowersTextView, lostFollowersTextView, notFollowBackTextView, notFollowMeBackTextView,
            newFollowingTextView, mutualTextView;

    /* Google Ads Field */
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    /* Auto Scroll View Fields */
    int postDelayed = 100;
    /**
     * Delay in ms between scroll ticks; postDelayed is the delay before the first tick and before
     * an append resumes ticking.
     */
    final int duration = 100;
    /**
     * Bound to the main looper, so every posted runnable, including the scroll ticks, runs on the
     * UI thread where the RecyclerView may be touched; onDestroy clears all of its messages at
     * once.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Last tapped category code. It is kept in a field because the interstitial's onAdClosed,
     * which runs later, reads it to open the list that the tap asked for.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        new Settings(this);
        /*
        *
        * ADMOB
        */
        FirebaseApp.initializeApp(this);
        MobileAds.initialize(getApplicationContext(), Settings.bannerPub);
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        /*
        * Interstitial Ad
         */
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Settings.splashPub);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Once an interstitial is dismissed, the next one is requested at once, the ad counter is
        // reset, and the list for the stored type opens, so the ad only delays the navigation that
        // goUserList began.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Settings.adsCount = 0;

                Intent intent = new Intent(MainActivity.this, UserListActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });


        // Step size in pixels for each tick: 5 dp scaled by screen density, e.g. 5 × 2.0 = 10 px
        // on a density-2 screen, which at one tick per 100 ms moves the strip about 100 px per
        // second.
        final float pixelsToMove = (5 * getApplicationContext().getResources().getDisplayMetrics().density);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                scrollListView.smoothScrollBy(Math.round(pixelsToMove), 0);
                // The runnable reposts itself, so scrolling continues until onDestroy removes it.
                handler.postDelayed(this, duration);
            }
        };

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        );

        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The drawer's name and picture views live in its header layout, so they are found through
        // hView rather than through the activity.
        View hView = navigationView.getHeaderView(0);
        navigationView.setNavigationItemSelectedListener(this);

        dialog = new ProgressDialog(MainActivity.this);
        dialog.setCancelable(false); // disable dismiss by tapping outside of the dialog

	  	/* Nav Drawer Header Field */
        navProfile = (CircleImageView) hView.findViewById(R.id.navProfile);
        navFullNameTextView = (TextView) hView.findViewById(R.id.navFullName);
        navUserNameTextView = (TextView) hView.findViewById(R.id.navUserName);

        /* Header Area Fields */
        headerProfileImageView = (CircleImageView) findViewById(R.id.headerProfileImageView);
        headerUserNameTextView = (TextView) findViewById(R.id.headerUserNameTextView);
        countPostTextView = (TextView) findViewById(R.id.countPostTextView);
        countFollowersTextView = (TextView) findViewById(R.id.countFollowersTextView);
        countFollowingTextView = (TextView) findViewById(R.id.countFollowingTextView);

        /* Custom List Row (Linear Layout) */
        growFollowers = (LinearLayout) findViewById(R.id.growFollowers);
        lostFollowers = (LinearLayout) findViewById(R.id.lostFollowers);
        notFollowBack = (LinearLayout) findViewById(R.id.notFollowBack);
        notFollowMeBack = (LinearLayout) findViewById(R.id.notFollowMeBack);
        newFollowing = (LinearLayout) findViewById(R.id.newFollowing);
        mutual = (LinearLayout) findViewById(R.id.mutual);

		/* Custom List Row (Text View) */
        growFollowersTextView = (TextView) findViewById(R.id.growFollowersTextView);
        lostFollowersTextView = (TextView) findViewById(R.id.lostFollowersTextView);
        notFollowBackTextView = (TextView) findViewById(R.id.notFollowBackTextView);
        notFollowMeBackTextView = (TextView) findViewById(R.id.notFollowMeBackTextView);
        newFollowingTextView = (TextView) findViewById(R.id.newFollowingTextView);
        mutualTextView = (TextView) findViewById(R.id.mutualTextView);

        // Each of the six rows stores its own type code and passes it to goUserList; the same code
        // picks the matching CurrentUser collection there and travels to UserListActivity as the
        // "type" extra.
        growFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "1";
                goUserList(type);
            }
        });
        lostFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "2";
                goUserList(type);
            }
        });
        notFollowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "3";
                goUserList(type);
            }
        });
        notFollowMeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "4";
                goUserList(type);
            }
        });
        newFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "5";
                goUserList(type);
            }
        });
        mutual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "6";
                goUserList(type);
            }
        });

        /* Auto Scroll Recycler View */
        final LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.this);
        // Horizontal so the strip moves sideways, matching the dx-only smoothScrollBy in the tick
        // runnable.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        scrollListView = (RecyclerView) findViewById(R.id.scrollListView);
        scrollListView.setLayoutManager(layoutManager);
        scrollListView.setHasFixedSize(true);

        /* Take data to your adapter */
        scrollAdapter = new ScrollAdapter(dataList);
        scrollListView.setAdapter(scrollAdapter);

        scrollListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastCompletelyVisibleItemPosition gives -1 when no item is fully visible;
                // with an empty list getItemCount() - 1 is also -1, so the check below then
                // matches as well.
                final int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();

                // When the last item is fully visible, ticking stops and any append still pending
                // is dropped. After postDelayed ms one copy of the statistics is appended and
                // ticking resumes, so the strip never runs out of items.
                if (lastItem == layoutManager.getItemCount() - 1) {
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            loadScrollView();
                            handler.postDelayed(runnable, postDelayed);
                        }
                    }, postDelayed);
                }
            }
        });

        // First tick; from here the runnable keeps itself going.
        handler.postDelayed(runnable, postDelayed);
        // Runs after every view field above is bound, since initActivity and the callbacks it sets
        // up write into those views.
        initActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Prompts for a rating on each resume once rateUsCount reaches rateUsFrequency, unless the
        // rateUs preference was stored as "true" by the positive button in voteForUs or the rateUs
        // flag was turned off by its negative button.
        if (!Settings.getPref("rateUs").equals("true") && Settings.rateUs && Settings.rateUsCount >= Settings.rateUsFrequency)
            voteForUs();
    }

    @Override
    protected void onDestroy() {
        // Drops the self-reposting scroll runnable and any pending append, so nothing posted here
        // touches the RecyclerView after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Shows the blocking progress dialog, loads the profile picture from CurrentUser into the
     * drawer and the header, starts the requests and fills the name fields; the counts themselves
     * appear later, from finishAnalyzeUser.
     */
    public void initActivity() {
        // Sets the message before show so the dialog opens with the current follower and following
        // counts instead of an empty message.
        setDialog();
        // The progress dialog stays up until finishAnalyzeUser or analyzeFailed dismisses it, and
        // it cannot be cancelled.
        dialog.show();

	  	/* Load Nav Drawer Header Profile Picture*/
        Picasso.with(this).load(CurrentUser.profile_pic).placeholder(R.drawable.unknown_profile).into(navProfile);

	  	/* Load Header Profile Picture*/
        Picasso.with(this).load(CurrentUser.profile_pic).placeholder(R.drawable.unknown_profile).into(headerProfileImageView);

        startAnalyzeUser();
        navFullNameTextView.setText(CurrentUser.full_name);
        navUserNameTextView.setText("@" + CurrentUser.username);
        headerUserNameTextView.setText("@" + CurrentUser.username);
    }

    /**
     * Builds one callback per endpoint and launches the first requests. Each paged callback
     * requests its next page itself with the next_max_id from the reply, so one callback object
     * sees every page of its list and sets its flag only on the last page.
     */
    public void startAnalyzeUser() {
        // A new analysis, e.g. of a recreated screen, starts from no sums and no lists.
        CurrentUser.clearAnalysis();

        // Reads the three totals shown in the header. A missing key, a parse error or a non-"ok"
        // status ends the analysis through analyzeFailed.
        Instagram.VolleyCallback infoCallback = new Instagram.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("ok")) {
                        JSONObject jsonUser = jsonObject.getJSONObject("user");

                        int media_count = jsonUser.getInt("media_count");
                        int follower_count = jsonUser.getInt("follower_count");
                        int following_count = jsonUser.getInt("following_count");

                        CurrentUser.countTotalMedia = media_count;
                        CurrentUser.countFollowers = follower_count;
                        CurrentUser.countFollowing = following_count;

                        CHECK_INFO = true;
                    } else {
                        analyzeFailed();
                    }
                } catch (Exception e) {
                    analyzeFailed();
                }

                // Whichever of the four chains finishes last is the one whose callback finds every
                // flag set and builds the results.
                if (checkStatus())
                    finishAnalyzeUser();
            }

            @Override
            public void onError(VolleyError error) {
                analyzeFailed();

                if (checkStatus())
                    finishAnalyzeUser();
            }
        };

        // Declared final because followingCallback starts the follower requests with it once the
        // following list is complete.
        final Instagram.VolleyCallback followersCallback = new Instagram.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("ok")) {
                        JSONArray userList = jsonObject.getJSONArray("users");
                        for (int i = 0; i < userList.length(); i++) {
                            JSONObject currentUser = (JSONObject) userList.get(i);
                            long id = currentUser.getLong("pk");
                            String username = currentUser.getString("username");
                            String full_name = currentUser.getString("full_name");
                            String profilePic = currentUser.getString("profile_pic_url");

                            // following is already complete here, because the follower requests
                            // only start after the last following page, so this lookup covers
                            // every followed account.
                            boolean isFollowing = false;
                            if (CurrentUser.following.containsKey(id))
                                isFollowing = true;

                            // Keyed by the numeric pk, so a user repeated on two pages is stored
                            // once, the later entry replacing the earlier.
                            CurrentUser.followers.put(id, new User(id, username, full_name, profilePic, isFollowing));
                        }

                        // Refreshes the progress message with the new map sizes after each page.
                        setDialog();

                        if (jsonObject.getBoolean("big_list")) {
                            String next_max_id = jsonObject.getString("next_max_id");
                            // Inside the anonymous class this is the callback itself, so the next
                            // page comes back to the same handler.
                            Instagram.getFollowers(this, next_max_id);
                        } else {
                            CHECK_FOLLOWERS = true;
                        }
                    } else {
                        analyzeFailed();
                    }

                    if (checkStatus())
                        finishAnalyzeUser();

                } catch (Exception e) {
                    analyzeFailed();
                }
            }

            @Override
            public void onError(VolleyError error) {
                analyzeFailed();
                if (checkStatus())
                    finishAnalyzeUser();
            }
        };

        Instagram.VolleyCallback followingCallback = new Instagram.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("ok")) {
                        JSONArray userList = jsonObject.getJSONArray("users");
                        for (int i = 0; i < userList.length(); i++) {
                            JSONObject currentUser = (JSONObject) userList.get(i);
                            long id = currentUser.getLong("pk");
                            String username = currentUser.getString("username");
                            String full_name = currentUser.getString("full_name");
                            String profilePic = currentUser.getString("profile_pic_url");

                            CurrentUser.following.put(id, new User(id, username, full_name, profilePic, true));
                        }

                        setDialog();

                        if (jsonObject.getBoolean("big_list")) {
                            String next_max_id = jsonObject.getString("next_max_id");
                            Instagram.getFollowing(this, next_max_id);
                        } else {
                            CHECK_FOLLOWING = true;
                            // Only now does the follower paging begin, with a null cursor for its
                            // first page; this ordering is what lets followersCallback mark
                            // followers by looking them up in following.
                            Instagram.getFollowers(followersCallback, null);
                        }
                    } else {
                        analyzeFailed();
                    }

                } catch (Exception e) {
                    analyzeFailed();
                }

                if (checkStatus())
                    finishAnalyzeUser();
            }

            @Override
            public void onError(VolleyError error) {
                analyzeFailed();
                if (checkStatus())
                    finishAnalyzeUser();
            }
        };

        // Sums likes and comments over every feed item into CurrentUser. Paging here stops when
        // "more_available" is false, not on "big_list" as the user lists do.
        Instagram.VolleyCallback feedCallback = new Instagram.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("ok")) {
                        JSONArray itemList = jsonObject.getJSONArray("items");
                        for (int i = 0; i < itemList.length(); i++) {
                            JSONObject currentItem = (JSONObject) itemList.get(i);
                            int media_type = currentItem.getInt("media_type");
                            int like_count = currentItem.getInt("like_count");
                            int comment_count = currentItem.getInt("comment_count");
                            CurrentUser.countTotalLike += like_count;
                            CurrentUser.countTotalComment += comment_count;

                            // Items whose media_type is neither the photo nor the video constant
                            // add to the overall like and comment totals but to no per-type count.
                            // Example: a photo with 10 likes and 2 comments plus a video with 5
                            // likes gives countTotalLike 15, countPhotoLike 10, countVideoLike 5
                            // and countTotalComment 2.
                            if (media_type == Constants.MEDIA_PHOTO_TYPE) {
                                CurrentUser.countPhoto++;
                                CurrentUser.countPhotoLike += like_count;
                                CurrentUser.countPhotoComment += comment_count;
                            } else if (media_type == Constants.MEDIA_VIDEO_TYPE) {
                                CurrentUser.countVideo++;
                                CurrentUser.countVideoLike += like_count;
                                CurrentUser.countVideoComment += comment_count;
                            }
                        }

                        if (jsonObject.getBoolean("more_available")) {
                            String next_max_id = jsonObject.getString("next_max_id");
                            Instagram.getFeed(this, next_max_id);
                        } else
                            CHECK_FEED = true;
                    } else {
                        analyzeFailed();
                    }

                } catch (Exception e) {
                    analyzeFailed();
                }

                if (checkStatus())
                    finishAnalyzeUser();
            }

            @Override
            public void onError(VolleyError error) {
                analyzeFailed();
                if (checkStatus())
                    finishAnalyzeUser();
            }
        };

        // Info, following and feed run side by side; followers join only after following ends, so
        // the order in which the chains complete is not fixed and checkStatus decides when all are
        // done.
        Instagram.getInfo(infoCallback, 0L);
        Instagram.getFollowing(followingCallback, null);
        Instagram.getFeed(feedCallback, null);

    }

    /**
     * A failed reply ends the analysis: the progress dialog goes and one alert says so, however
     * many of the four requests fail.
     */
    private void analyzeFailed() {
        if (dialog.isShowing()) {
            dialog.dismiss();
            Settings.alertDialog(getResources().getString(R.string.error), getResources().getString(R.string.okey));
        }
    }

    public boolean checkStatus() {
        if (CHECK_INFO && CHECK_FOLLOWERS && CHECK_FOLLOWING && CHECK_FEED)
            return true;

        return false;
    }

    /**
     * Builds the six categories from the in-memory maps and the id lists saved in preferences,
     * stores id lists on the first completed run, shows the totals and counts, marks the login as
     * done and fills the scroll strip.
     */
    public void finishAnalyzeUser() {

        // Until these preferences hold "ok", the comparisons below that need an earlier snapshot
        // are skipped and a snapshot is written instead.
        String CHECK_FOLLOWERS_SAVE = Settings.getPref("checkFollowers");
        String CHECK_FOLLOWING_SAVE = Settings.getPref("checkFollowing");

        // Saved snapshots: ids joined with commas and wrapped in commas at both ends, e.g.
        // ",12,34,", so a lookup for ",12," cannot match inside an id such as 123.
        String followersData = Settings.getPref("followers");
        String followingData = Settings.getPref("following");

        // Built with a leading comma per id; the closing comma is added only when the snapshot is
        // written below.
        String followers = "";
        String following = "";

        for (Map.Entry<Long, User> entry : CurrentUser.following.entrySet()) {
            long userID = entry.getKey();
            User currentUser = entry.getValue();

            following += "," + String.valueOf(userID);

            // Each followed account falls into exactly one of mutual or notFollowMeBack, depending
            // on whether it is also in followers.
            if (CurrentUser.followers.containsKey(userID)) {
                CurrentUser.mutual.put(userID, currentUser);
            } else {
                CurrentUser.notFollowMeBack.put(userID, currentUser);
            }

            // New followings are accounts followed now but absent from the saved following
            // snapshot.
            if (CHECK_FOLLOWING_SAVE.equals("ok")) {
                if (!followingData.contains("," + String.valueOf(userID) + ","))
                    CurrentUser.newFollowing.put(userID, currentUser);
            }
        }

        for (Map.Entry<Long, User> entry : CurrentUser.followers.entrySet()) {
            long userID = entry.getKey();
            User currentUser = entry.getValue();
            followers += "," + String.valueOf(userID);

            // Followers not in following go to notFollowBack; those absent from the saved
            // followers snapshot go to growFollowers.
            if (!CurrentUser.following.containsKey(userID))
                CurrentUser.notFollowBack.put(userID, currentUser);

            if (CHECK_FOLLOWERS_SAVE.equals("ok")) {
                if (!followersData.contains("," + String.valueOf(userID) + ","))
                    CurrentUser.growFollowers.put(userID, currentUser);
            }
        }

        if (CHECK_FOLLOWERS_SAVE.equals("ok")) {
            // Splitting ",12,34," gives "", "12" and "34" (String.split drops trailing empty
            // strings), so only the leading empty string needs skipping. Each remaining id missing
            // from the current followers is a lost follower, kept as its string id.
            String[] split = followersData.split(",");
            for (String id : split) {
                if (id.equals(""))
                    continue;

                // Long.valueOf boxes the id so it matches the map's Long keys.
                if (!CurrentUser.followers.containsKey(Long.valueOf(id)))
                    CurrentUser.lostFollowers.add(id);
            }
        }

        // Each snapshot is written only while its guarding flag is not "ok", and that flag is set
        // in the same step, so the stored lists keep the ids from the first completed analysis and
        // later runs compare against those.
        if (!CHECK_FOLLOWERS_SAVE.equals("ok")) {
            following += ",";
            Settings.setPref("following", following);
            Settings.setPref("checkFollowers", "ok");
        }

        if (!CHECK_FOLLOWING_SAVE.equals("ok")) {
            followers += ",";
            Settings.setPref("followers", followers);
            Settings.setPref("checkFollowing", "ok");
        }

        // Header totals come from the info reply, not from the sizes of the fetched lists.
        countPostTextView.setText(String.valueOf(CurrentUser.countTotalMedia));
        countFollowersTextView.setText(String.valueOf(CurrentUser.countFollowers));
        countFollowingTextView.setText(String.valueOf(CurrentUser.countFollowing));

        growFollowersTextView.setText(String.valueOf(CurrentUser.growFollowers.size()));
        lostFollowersTextView.setText(String.valueOf(CurrentUser.lostFollowers.size()));
        notFollowBackTextView.setText(String.valueOf(CurrentUser.notFollowBack.size()));
        notFollowMeBackTextView.setText(String.valueOf(CurrentUser.notFollowMeBack.size()));
        newFollowingTextView.setText(String.valueOf(CurrentUser.newFollowing.size()));
        mutualTextView.setText(String.valueOf(CurrentUser.mutual.size()));

        // Marks the session as logged in, both for this process and in preferences.
        Settings.login = true;
        Settings.setPref("login", "ok");

        // Adds the first set of strip items; the scroll listener appends further copies of the
        // same fifteen items whenever the end is reached.
        loadScrollView();
        dialog.dismiss();
    }

    /**
     * Appends fifteen label and value items built from the CurrentUser totals without clearing
     * earlier ones, so the strip grows by one full set per call.
     */
    public void loadScrollView() {
        dataList.add(new ScrollItem(getResources().getString(R.string.following), Settings.numberFormat(CurrentUser.countFollowing)));
        dataList.add(new ScrollItem(getResources().getString(R.string.followers), Settings.numberFormat(CurrentUser.countFollowers)));
        dataList.add(new ScrollItem(getResources().getString(R.string.total_posts), Settings.numberFormat(CurrentUser.countPhoto + CurrentUser.countVideo)));
        dataList.add(new ScrollItem(getResources().getString(R.string.total_photos), Settings.numberFormat(CurrentUser.countPhoto)));
        dataList.add(new ScrollItem(getResources().getString(R.string.total_videos), Settings.numberFormat(CurrentUser.countVideo)));
        dataList.add(new ScrollItem(getResources().getString(R.string.total_likes), Settings.numberFormat(CurrentUser.countTotalLike)));
        dataList.add(new ScrollItem(getResources().getString(R.string.total_video_likes), Settings.numberFormat(CurrentUser.countVideoLike)));
        dataList.add(new ScrollItem(getResources().getString(R.string.total_photo_likes), Settings.numberFormat(CurrentUser.countPhotoLike)));
        // Per-post averages divide by countTotalMedia from the info reply, while the total posts
        // item above is countPhoto + countVideo from the feed.
        dataList.add(new ScrollItem(getResources().getString(R.string.likes_per_posts), Settings.numberFormat(divide(CurrentUser.countTotalLike, CurrentUser.countTotalMedia))));
        dataList.add(new ScrollItem(getResources().getString(R.string.likes_per_photo), Settings.numberFormat(divide(CurrentUser.countPhotoLike, CurrentUser.countPhoto))));
        dataList.add(new ScrollItem(getResources().getString(R.string.likes_per_video), Settings.numberFormat(divide(CurrentUser.countVideoLike, CurrentUser.countVideo))));
        dataList.add(new ScrollItem(getResources().getString(R.string.total_comments), Settings.numberFormat(CurrentUser.countTotalComment)));
        dataList.add(new ScrollItem(getResources().getString(R.string.comments_per_posts), Settings.numberFormat(divide(CurrentUser.countTotalComment, CurrentUser.countTotalMedia))));
        dataList.add(new ScrollItem(getResources().getString(R.string.comments_per_photos), Settings.numberFormat(divide(CurrentUser.countPhotoComment, CurrentUser.countPhoto))));
        dataList.add(new ScrollItem(getResources().getString(R.string.comments_per_videos), Settings.numberFormat(divide(CurrentUser.countVideoComment, CurrentUser.countVideo))));
        scrollAdapter.notifyDataSetChanged();
    }

    /**
     * Returns a real quotient, e.g. divide(250, 10) = 25.0 and divide(7, 2) = 3.5, and 0.0 when
     * the divisor is zero, so an account with no videos shows zero likes per video instead of
     * infinity or NaN.
     */
    private double divide(int number1, int number2) {
        if (number2 != 0)
            return (double) number1 / number2;

        return 0.00;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer closed does it leave the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /* Create ScrollAdapter */
    public class ScrollAdapter extends RecyclerView.Adapter<ScrollHolder> {
        private LayoutInflater inflater;
        private List<ScrollItem> dataList;

        /**
         * Keeps the activity's own list rather than a copy, so items added by loadScrollView
         * appear after notifyDataSetChanged.
         */
        public ScrollAdapter(List<ScrollItem> dataList) {
            this.dataList = dataList;
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public ScrollHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view to the parent itself.
            View view = inflater.inflate(R.layout.custom_scroll_row, parent, false);

            return new ScrollHolder(view);
        }

        @Override
        public void onBindViewHolder(ScrollHolder holder, int position) {
            ScrollItem currentItem = dataList.get(position);

            holder.title.setText(currentItem.title);
            holder.count.setText(currentItem.count);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    /**
     * Static so it holds no reference to the activity; it only caches the two text views of one
     * row.
     */
    public static class ScrollHolder extends RecyclerView.ViewHolder {
        TextView title, count;

        public ScrollHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            count = (TextView) itemView.findViewById(R.id.count);
        }
    }

    /**
     * Whatever item was picked, the drawer is closed afterwards, and returning true marks the item
     * as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_privacy) {
            Intent intent = new Intent(MainActivity.this, PrivacyActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_about_us) {
            Intent intent = new Intent(MainActivity.this, AboutActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_contact) {
			/*CUSTOM ANDROID EMAIL INTENT*/
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@app.example"});
            i.setType("text/plain");
            // With no app able to send, the exception is swallowed and the tap does nothing.
            try {
                startActivity(i);
            } catch (ActivityNotFoundException ex) {
            }
        } else if (id == R.id.nav_rate_us) {
            // The market: URI opens the store app; if no app handles it, the same page opens over
            // http in a browser.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (id == R.id.nav_logout) {
            Instagram.logout();
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Looks up how many users the tapped category holds. An empty category shows an alert instead
     * of opening a list; otherwise the list opens directly or, once enough taps have passed, after
     * an interstitial.
     */
    private void goUserList(String type) {
        int count = 0;

        switch (type) {
            case "1":
                count = CurrentUser.growFollowers.size();
                break;
            case "2":
                count = CurrentUser.lostFollowers.size();
                break;
            case "3":
                count = CurrentUser.notFollowBack.size();
                break;
            case "4":
                count = CurrentUser.notFollowMeBack.size();
                break;
            case "5":
                count = CurrentUser.newFollowing.size();
                break;
            case "6":
                count = CurrentUser.mutual.size();
                break;
        }

        if (count > 0) {
            // An ad shows only when ads are on, one is loaded and adsCount has reached
            // adsFrequency; otherwise the count goes up. Starting from 0 with adsFrequency 2, the
            // first two taps open the list and raise the count to 1 and 2, and the third shows the
            // ad; onAdClosed then opens the list.
            if (Settings.adsSplash && mInterstitialAd.isLoaded() && Settings.adsCount >= Settings.adsFrequency) {
                Settings.adsCount = 0;
                mInterstitialAd.show();
            } else {
                Settings.adsCount++;
                Intent intent = new Intent(MainActivity.this, UserListActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        } else {
            Settings.alertDialog(getResources().getString(R.string.content_unavailable), getResources().getString(R.string.okey));
        }
    }

    /**
     * Writes the follower and following counts so far as two lines into the progress dialog.
     * runOnUiThread makes the setMessage call run on the UI thread whichever thread the caller is
     * on.
     */
    private void setDialog() {
        final String msg1 = String.format(getResources().getString(R.string.follower_analysed), CurrentUser.followers.size());
        final String msg2 = String.format(getResources().getString(R.string.following_analysed), CurrentUser.following.size());
        final String message = msg1 + "\n" + msg2;

        Runnable changeMessage = new Runnable() {
            @Override
            public void run() {
                dialog.setMessage(message);
            }
        };

        runOnUiThread(changeMessage);
    }

    /**
     * Asks the user to rate the app. Not now only resets the counter and the in-memory rateUs
     * flag; Rate now also stores the rateUs preference, which stops onResume from asking again.
     */
    private void voteForUs() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        builder.setTitle(getResources().getString(R.string.rate_us));
        builder.setMessage(getResources().getString(R.string.rate_message));

        builder.setNegativeButton(getResources().getString(R.string.not_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Settings.rateUsCount = 0;
                Settings.rateUs = false;
            }
        });

        builder.setPositiveButton(getResources().getString(R.string.rate_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Settings.setPref("rateUs", "true");
                Settings.rateUsCount = 0;

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        final AlertDialog dialog = builder.create();

        // getButton returns the buttons only once the dialog is shown, so the positive button is
        // colored red from onShow.
        dialog.setOnShowListener( new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.red));
            }
        });

        dialog.show();
    }

}
