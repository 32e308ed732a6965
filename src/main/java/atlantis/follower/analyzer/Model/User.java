/*
 * Plain public fields for one account, with its numeric id, names, picture and a flag for whether
 * it is followed. CurrentUser's maps hold these objects under Long keys.
 */
package atlantis.follower.analyzer.Model;

public class User {

    public long id;
    public String full_name;
    public String username;
    public String profile_pic;
    public boolean isFollowing;

    public User(long id, String username, String full_name, String profile_pic, boolean isFollowing) {
        this.id = id;
        this.username = username;
        this.full_name = full_name;
        this.profile_pic = profile_pic;
        this.isFollowing = isFollowing;
    }

}
