/*
 * Holds the signed-in account and the results of one analysis as process-wide static state, so
 * every screen and request reads and writes the same values without passing an object around.
 * Resetting happens in two stages: clear() wipes the identity and then calls clearAnalysis(),
 * which zeroes the counters and empties the user collections but keeps the identity, so a new
 * analysis can start for the same account.
 */
package atlantis.follower.analyzer.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CurrentUser {

    /**
     * Instagram builds most endpoint paths from this value, so it must be set before any request
     * other than login.
     */
    public static long id;
    public static String username;
    public static String full_name;
    public static String profile_pic;
    public static int countPost = 0;
    public static int countFollowers = 0;
    public static int countFollowing = 0;
    public static int countTotalMedia = 0;
    public static int countPhoto = 0;
    public static int countVideo = 0;
    public static int countPhotoLike = 0;
    public static int countVideoLike = 0;
    public static int countPhotoComment = 0;
    public static int countVideoComment = 0;
    public static int countTotalLike = 0;
    public static int countTotalComment = 0;
    /**
     * A TreeMap keyed by Long iterates in ascending key order, and putting an existing key
     * replaces the earlier entry.
     */
    public static Map<Long,User> followers = new TreeMap<>();
    public static Map<Long,User> following = new TreeMap<>();
    public static Map<Long,User> growFollowers = new TreeMap<>();
    /**
     * Unlike the maps beside it, this list of plain strings keeps duplicates and insertion order.
     */
    public static List<String> lostFollowers = new ArrayList<>();
    public static Map<Long,User> notFollowBack = new TreeMap<>();
    public static Map<Long,User> notFollowMeBack = new TreeMap<>();
    public static Map<Long,User> newFollowing = new TreeMap<>();
    public static Map<Long,User> mutual = new TreeMap<>();

    public static void clear() {

        id = 0;
        username = null;
        full_name = null;
        profile_pic = null;
        clearAnalysis();
    }

    //Start an analysis afresh: no counts, sums or lists, the user kept
    public static void clearAnalysis() {
        countPost = 0;
        countFollowers = 0;
        countFollowing = 0;
        countTotalMedia = 0;
        countPhoto = 0;
        countVideo = 0;
        countPhotoLike = 0;
        countVideoLike = 0;
        countPhotoComment = 0;
        countVideoComment = 0;
        countTotalLike = 0;
        countTotalComment = 0;
        followers.clear();
        following.clear();
        growFollowers.clear();
        lostFollowers.clear();
        notFollowBack.clear();
        notFollowMeBack.clear();
        newFollowing.clear();
        mutual.clear();
    }


}
