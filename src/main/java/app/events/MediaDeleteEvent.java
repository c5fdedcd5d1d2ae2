package app.events;

/**
 * Posted (sticky) when a media file was deleted, so the grid that lists it reloads.
 */
public class MediaDeleteEvent {
}
