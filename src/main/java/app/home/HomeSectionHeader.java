/*
 * Immutable holder for the text of one section header.
 */
package app.home;

public class HomeSectionHeader {
    public final String text;

    public HomeSectionHeader(String text) {
        this.text = text;
    }
}
