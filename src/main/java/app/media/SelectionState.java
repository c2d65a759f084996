package app.media;

/** A row's date status and whether it is selected, kept by media id. */
public final class SelectionState {
    public DateStatus status;
    public boolean selected;
}
