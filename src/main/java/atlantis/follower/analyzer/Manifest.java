/*
 * Declares the app's custom permission name as a constant.
 */
package atlantis.follower.analyzer;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "atlantis.follower.analyzer.permission.C2D_MESSAGE";
    }
}
