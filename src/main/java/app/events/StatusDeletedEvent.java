package app.events;

/**
 * Posted when a status was deleted from the saved statuses; source names the screen that did it.
 */
public class StatusDeletedEvent {
    public final String source;
    public final String statusId;

    public StatusDeletedEvent(String source, String statusId) {
        this.source = source;
        this.statusId = statusId;
    }
}
