package app.media;

/** How a row's two dates compare; MediaAdapter picks the row's colours by ordinal in this order. */
public enum DateStatus {
    DATE_NOT_FOUND,
    DATE_MISMATCH,
    DATE_EMPTY,
    DATE_MATCH
}
