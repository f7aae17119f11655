/*
 * Plain value pair for one menu entry, set through the constructor.
 */
package flip;

/**
 * One row of the FlipShareView menu: its title and its background colour.
 */
public class ShareItem {
    public String title;
    public int color;

    public ShareItem(String title, int color) {
        this.title = title;
        this.color = color;
    }
}
