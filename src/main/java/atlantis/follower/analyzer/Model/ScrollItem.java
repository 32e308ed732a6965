/*
 * Pairs a title with a count that is already held as text.
 */
package atlantis.follower.analyzer.Model;

public class ScrollItem {


    public String title;
    public String count;

    public ScrollItem(String title, String count) {

        this.title = title;
        this.count = count;
    }
}
