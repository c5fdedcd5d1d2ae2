/*
 * Immutable data for one row of the home list, set once in the constructor: an index, a
 * background, a title, a description and a logo.
 */
package app.home;

public class HomeItem {
    public final Integer position;
    public final Integer backgroundRes;
    public final String title;
    public final String description;
    public final Integer logoRes;

    public HomeItem(Integer position, Integer backgroundRes, String title, String description, Integer logoRes) {
        this.position = position;
        this.backgroundRes = backgroundRes;
        this.title = title;
        this.description = description;
        this.logoRes = logoRes;
    }
}
