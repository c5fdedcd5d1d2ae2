/*
 * Immutable data for one saved-list entry. position is the index into SavedDataAdapter's resource
 * lists and chooses where a tap leads. The two resource fields hold drawable ids, and the title
 * and description are already-resolved strings.
 */
package app.saved;

public class SavedItem {
    public final Integer position;
    public final Integer backgroundRes;
    public final String title;
    public final String description;
    public final Integer logoRes;

    public SavedItem(Integer position, Integer backgroundRes, String title, String description, Integer logoRes) {
        this.position = position;
        this.backgroundRes = backgroundRes;
        this.title = title;
        this.description = description;
        this.logoRes = logoRes;
    }
}
