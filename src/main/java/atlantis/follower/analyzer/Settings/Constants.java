/*
 * Shared preference key names and the numeric codes that tell photos from videos. Instagram.logout
 * removes every preference entry named in the first group.
 */
package atlantis.follower.analyzer.Settings;

public class Constants {


        //Set shared Preferences Names
        public static final String FOLLOWERS_PREF = "followers";
        public static final String FOLLOWING_PREF = "following";
        public static final String LOGIN_PREF = "login";
        public static final String LOGIN_USERNAME ="username";
        public static final String LOGIN_PASSWORD ="password";
        public static final String CHECK_FOLLOWING_SAVE = "checkFollowing";
        public static final String CHECK_FOLLOWERS_SAVE = "checkFollowers";

        //Photo and video identifier
        public static final int MEDIA_PHOTO_TYPE = 1;
        public static final int MEDIA_VIDEO_TYPE = 2;
}
