/*
 * Shows one category of accounts from the analysis held in CurrentUser, chosen by the "type"
 * extra. The category's map becomes data, is copied into dataList in key order and shown through
 * ListViewAdapter. Lost followers hold only ids. They are fetched one request per id, and the list
 * is filled once every request has answered. Each row's button follows or unfollows that account.
 * On success the row is removed from the visible list.
 */
package atlantis.follower.analyzer.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import atlantis.follower.analyzer.Model.CurrentUser;
import atlantis.follower.analyzer.Model.User;
import atlantis.follower.analyzer.R;
import atlantis.follower.analyzer.Settings.Instagram;
import atlantis.follower.analyzer.Settings.Settings;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class UserListActivity extends AppCompatActivity {
    /**
     * The adapter holds this same list object, so loadListView and the follow callbacks change it
     * in place and then notify.
     */
    private List<User> dataList = new ArrayList<User>();
    private ListViewAdapter adapter;
    private ListView listView;
    private ProgressDialog dialog;
    private AdView mAdView;

    private String type = "0";
    private String title = "";
    /**
     * A TreeMap keyed by user id, so rows appear in ascending id order. Most types replace it with
     * a CurrentUser map. Type "2" fills this fresh map instead.
     */
    private Map<Long, User> data = new TreeMap<>();
    /**
     * Counts finished lookups, successes and failures alike, to tell when every lost follower has
     * answered.
     */
    private int countLostFollowers = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        // Counted per screen opening, and only while the server-enabled rateUs flag is on.
        if(Settings.rateUs){
            Settings.rateUsCount++;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MobileAds.initialize(getApplicationContext(), Settings.bannerPub);
        mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        this.title = "";

        data.clear();
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            this.type = extras.getString("type");
        }

        // Types "1" and "3" to "6" each show a prepared CurrentUser map. Type "2" keeps the empty
        // map for getLostFollowers to fill. Any other value, including the default "0", leaves an
        // empty map and an empty title.
        switch (this.type){
            case "1":
                this.title = getResources().getString(R.string.new_followers);
                // Assigns the shared map itself, with no copy. loadListView only reads it, but
                // anything written to data here would reach CurrentUser.
                data = CurrentUser.growFollowers;

                break;
            case "2":
                this.title = getResources().getString(R.string.lost_followers);

                break;
            case "3":
                this.title = getResources().getString(R.string.not_follow_back);

                data = CurrentUser.notFollowBack;

                break;
            case "4":
                this.title = getResources().getString(R.string.not_follow_me_back);

                data = CurrentUser.notFollowMeBack;

                break;
            case "5":
                this.title = getResources().getString(R.string.new_following);

                data = CurrentUser.newFollowing;

                break;
            case "6":
                this.title = getResources().getString(R.string.mutual);
                data = CurrentUser.mutual;

                break;
            default:
                break;
        }

        getSupportActionBar().setTitle(this.title);

        this.dialog = new ProgressDialog(this);

        this.dialog.setCancelable(false);
        this.dialog.setMessage(getResources().getString(R.string.loading) + "...");
        this.dialog.show();

        this.listView = (ListView)findViewById(R.id.listView);
        this.adapter = new ListViewAdapter(dataList);
        this.listView.setAdapter(adapter);

        // Only lost followers need network lookups before display. Every other type can fill the
        // list at once.
        if(this.type.equals("2")){
            getLostFollowers();

        }else{
            loadListView();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds dataList from data in the map's key order. It also dismisses the progress dialog,
     * so every load path must end here.
     */
    public void loadListView(){
        dataList.clear();
        for (Map.Entry<Long, User> entry : data.entrySet()) {
            dataList.add(entry.getValue());
        }
        adapter.notifyDataSetChanged();

        dialog.dismiss();
    }

    /**
     * Requests each lost follower's profile by id and puts each answered "ok" profile into data.
     * One shared callback counts the answers. With 3 ids, the list loads when the third reply
     * arrives, whatever the order or outcome.
     */
    public void getLostFollowers(){

        // Nothing to fetch: no callback would ever close the progress dialog
        if (CurrentUser.lostFollowers.size() == 0) {
            loadListView();
            return;
        }

        Instagram.VolleyCallback userCallback = new Instagram.VolleyCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("ok")) {
                        JSONObject jsonUser = jsonObject.getJSONObject("user");

                        long id = jsonUser.getLong("pk");
                        String username = jsonUser.getString("username");
                        String full_name = jsonUser.getString("full_name");
                        String profilePic = jsonUser.getString("profile_pic_url");

                        // Marks whether the current user follows this account back, which later
                        // picks the row's follow or unfollow button.
                        boolean isFollowing = false;

                        if(CurrentUser.following.containsKey(id)){
                            isFollowing = true;
                        }

                        data.put(id, new User(id, username, full_name, profilePic, isFollowing));
                    }
                } catch (Exception e) {

                }

                // Counted even when parsing failed or the status was not "ok", so one bad reply
                // cannot keep the dialog up forever.
                countLostFollowers++;

                if (countLostFollowers >= CurrentUser.lostFollowers.size()) {
                    loadListView();
                }

            }

            @Override
            public void onError(VolleyError error) {
                countLostFollowers++;
                if (countLostFollowers >= CurrentUser.lostFollowers.size()) {
                    loadListView();
                }

            }
        };

        // lostFollowers holds ids as strings, so each one is converted to a long. A non-numeric id
        // would throw here.
        for (String id : CurrentUser.lostFollowers) {
            Instagram.getInfo(userCallback, Long.valueOf(id));
        }
    }

    /**
     * Binds User rows to custom_user_row. It shares the activity's dialog so follow and unfollow
     * requests show progress.
     */
    public class ListViewAdapter extends BaseAdapter {

        private List<User> dataList;
        private LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public ListViewAdapter(List<User> dataList){
            this.dataList = dataList;
        }

        @Override
        public int getCount(){
            return this.dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {

            final UserHolder holder;


            // A new row view gets a holder stored in its tag. A recycled view reuses its holder,
            // but the child views are still looked up again below on every call.
            if (v == null) {
                v = inflater.inflate(R.layout.custom_user_row, null);

                holder = new UserHolder();

                v.setTag(holder);
            } else {
                holder = (UserHolder) v.getTag();

            }

            final User currentContact = dataList.get(i);
            // Captured when the row is bound, so a click acts on the follow state shown at that
            // time.
            final boolean isFollowing = currentContact.isFollowing;

            holder.profileImageView = (CircleImageView) v.findViewById(R.id.profileImageView);
            holder.nameTextView = (TextView) v.findViewById(R.id.nameTextView);
            holder.usernameTextView = (TextView) v.findViewById(R.id.usernameTextView);
            holder.button = (Button) v.findViewById(R.id.button);

            Picasso.with(getApplicationContext()).load(currentContact.profile_pic).into(holder.profileImageView);

            holder.nameTextView.setText(currentContact.full_name);
            holder.usernameTextView.setText(currentContact.username);

            if (isFollowing) {
                holder.button.setBackgroundResource(R.drawable.unfollow_button);
                holder.button.setText(getResources().getString(R.string.unfollow));
            } else {
                holder.button.setBackgroundResource(R.drawable.follow_button);
                holder.button.setText(getResources().getString(R.string.follow));
            }

            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.setMessage(getResources().getString(R.string.loading));
                    dialog.show();

                    if (isFollowing) {
                        Instagram.VolleyCallback unfollowCallback = new Instagram.VolleyCallback() {

                            @Override
                            public void onSuccess(String result) {

                                try {
                                    JSONObject json = new JSONObject(result);

                                    if (json.getString("status").equals("ok")) {
                                        // A successful unfollow removes the row from the visible
                                        // list only. data and the CurrentUser maps keep the
                                        // account.
                                        dataList.remove(currentContact);
                                        adapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {

                                }

                                dialog.dismiss();
                            }

                            @Override
                            public void onError(VolleyError error) {
                                dialog.dismiss();
                            }
                        };

                        Instagram.unFollow(unfollowCallback, currentContact.id);
                    } else {

                        Instagram.VolleyCallback followCallback = new Instagram.VolleyCallback() {

                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject json = new JSONObject(result);

                                    if (json.getString("status").equals("ok")) {
                                        // As with unfollow, a successful follow removes the row
                                        // from dataList only.
                                        dataList.remove(currentContact);
                                        adapter.notifyDataSetChanged();

                                    }
                                } catch (Exception e) {
                                }

                                dialog.dismiss();
                            }

                            @Override
                            public void onError(VolleyError error) {
                                dialog.dismiss();
                            }
                        };

                        Instagram.follow(followCallback, currentContact.id);
                    }
                }
            });

            return v;

        }
    }

    /**
     * Row view references kept in a recycled row's tag.
     */
    public static class UserHolder {

        CircleImageView profileImageView;
        TextView nameTextView;
        TextView usernameTextView;
        Button button;

    }


}
