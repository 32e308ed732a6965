package atlantis.follower.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import atlantis.follower.analyzer.Activity.LoginActivity;
import atlantis.follower.analyzer.Activity.MainActivity;
import atlantis.follower.analyzer.Model.CurrentUser;
import atlantis.follower.analyzer.Settings.Settings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Job: the account analysis on the main screen, with its baseline. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rows(Activity main) {
        return text(main, R.id.growFollowersTextView) + " " + text(main, R.id.lostFollowersTextView) + " "
                + text(main, R.id.notFollowBackTextView) + " " + text(main, R.id.notFollowMeBackTextView) + " "
                + text(main, R.id.newFollowingTextView) + " " + text(main, R.id.mutualTextView);
    }

    /** The counts of the auto-scrolling strip, as its adapter binds them. */
    @SuppressWarnings("unchecked")
    private static List<String> strip(Activity main) {
        RecyclerView strip = main.findViewById(R.id.scrollListView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = strip.getAdapter();
        List<String> counts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, 0);
            adapter.bindViewHolder(holder, i);
            counts.add(((TextView) holder.itemView.findViewById(R.id.count)).getText().toString());
        }
        return counts;
    }

    @Test
    public void analysesTheAccountAndSavesTheBaseline() throws Exception {
        MainActivity main = AppHost.signIn("alice", "alice-pass");

        assertEquals("@alice", text(main, R.id.headerUserNameTextView));
        assertEquals("Alice Archer", text(main, R.id.navFullName));
        assertEquals("@alice", text(main, R.id.navUserName));
        assertEquals("4 3 3", text(main, R.id.countPostTextView) + " " + text(main, R.id.countFollowersTextView)
                + " " + text(main, R.id.countFollowingTextView));
        assertEquals("0 0 1 1 0 2", rows(main));
        assertEquals(Arrays.asList("3", "3", "3", "2", "1", "65", "30", "30", "16.25", "15", "30", "10", "2.5", "3", "1"),
                strip(main));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("ok", Settings.getPref("login"));
        assertEquals(",2,3,5,", Settings.getPref("followers"));
        assertEquals(",2,3,4,", Settings.getPref("following"));
    }

    @Test
    public void nextAnalysisShowsWhatChangedSinceTheBaseline() throws Exception {
        AppHost.server.setFollowing(123, 1, true);
        AppHost.signIn("alice", "alice-pass");
        AppHost.server.setFollowing(12, 1, true);
        AppHost.server.setFollowing(2, 1, false);
        AppHost.server.setFollowing(1, 5, true);
        AppHost.restart();

        MainActivity main = AppHost.analysed(Robolectric.buildActivity(LoginActivity.class).setup().get());

        assertEquals("1 1 2 2 1 2", rows(main));
        assertEquals(Arrays.asList(12L), new ArrayList<>(CurrentUser.growFollowers.keySet()));
        assertEquals(Arrays.asList("2"), CurrentUser.lostFollowers);
        assertEquals(Arrays.asList(5L), new ArrayList<>(CurrentUser.newFollowing.keySet()));
        assertEquals(",2,3,5,123,", Settings.getPref("followers"));
    }

    @Test
    public void stripShowsZeroForAveragesOverNothingAndGrowsAsItScrolls() throws Exception {
        MainActivity main = AppHost.signIn("carol", "carol-pass");

        assertEquals(Arrays.asList("1", "2", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0"), strip(main));

        // Frames move the clock again, so that the strip scrolls on to its end.
        ShadowChoreographer.setPaused(false);
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(strip(main).size() >= 30);
        assertEquals(strip(main).subList(0, 15), strip(main).subList(15, 30));
    }

    @Test
    public void failedRepliesEndTheAnalysisWithOneAlertAndLeaveTheLoginUnmarked() throws Exception {
        Settings.setPref("login", "");
        CurrentUser.id = 999;
        CurrentUser.username = "nobody";
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitFor(1000, () -> false);

        assertEquals(main.getString(R.string.error), AppHost.alertMessage());
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        assertEquals("", Settings.getPref("login"));
        assertEquals("", text(main, R.id.mutualTextView));
    }

    @Test
    public void recreatedMainScreenAnalysesAfreshAndTheOldOneStopsScrolling() throws Exception {
        AppHost.signIn("alice", "alice-pass");
        AppHost.server.setFollowing(2, 1, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AppHost.waitFor(() -> strip(main).size() >= 15);
        List<String> figures = strip(main).subList(0, 15);

        // Recreated, as on rotation: the screen goes and a new one analyses again.
        controller.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitFor(() -> strip(again).size() >= 15);

        assertEquals(figures, strip(again).subList(0, 15));
        assertEquals(Arrays.asList("2"), CurrentUser.lostFollowers);
        Field handler = MainActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        assertFalse(((Handler) handler.get(main)).hasMessages(0));
    }
}
