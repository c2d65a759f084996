/*
 * Holds the ten views of one media row as final fields, set once by the constructor. MediaHolder
 * keeps the binding, and the layout listeners and TextResizer reach the row's date texts through
 * it.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/** The views of one item_media row; the root doubles as the divider that shows the row's status. */
public final class MediaBinding {
    public final ConstraintLayout root;
    public final CheckBox checkBox;
    public final View divider;
    public final ImageView thumbnail;
    public final TextView durationText;
    public final TextView fileDateText;
    /**
     * durationHost, fileDateText, takenHost and takenText are the four texts TextResizer can
     * resize, as its kinds 0 to 3.
     */
    public final TextView durationHost;
    public final TextView nameText;
    public final TextView takenText;
    public final TextView takenHost;

    /**
     * Each argument goes to the field of the same position. Several TextView parameters sit side
     * by side, so swapping two still compiles but puts a text into the wrong field.
     */
    public MediaBinding(ConstraintLayout root, CheckBox checkBox, View divider, ImageView thumbnail,
            TextView durationText, TextView fileDateText, TextView durationHost, TextView nameText,
            TextView takenText, TextView takenHost) {
        this.root = root;
        this.checkBox = checkBox;
        this.divider = divider;
        this.thumbnail = thumbnail;
        this.durationText = durationText;
        this.fileDateText = fileDateText;
        this.durationHost = durationHost;
        this.nameText = nameText;
        this.takenText = takenText;
        this.takenHost = takenHost;
    }
}
