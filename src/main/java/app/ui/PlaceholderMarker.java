package app.ui;

/** Marks the callback a date-and-time pick hands its result to. */
public interface PlaceholderMarker {
}
