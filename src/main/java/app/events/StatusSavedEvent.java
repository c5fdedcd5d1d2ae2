package app.events;

import in.quanoren.apollo.utilities.firestore.StatusData;

/**
 * Posted when a status was saved; source names the screen that did it.
 */
public class StatusSavedEvent {
    public final String source;
    public final StatusData status;

    public StatusSavedEvent(String source, StatusData status) {
        this.source = source;
        this.status = status;
    }
}
