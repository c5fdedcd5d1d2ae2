package app.saved;

/**
 * Title of one section in the saved list. getItemViewType maps it to view type 0.
 */
public class SavedSectionHeader {
    public final String text;

    public SavedSectionHeader(String text) {
        this.text = text;
    }
}
