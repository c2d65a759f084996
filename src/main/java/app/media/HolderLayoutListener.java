package app.media;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/** Once the row's current-date text (kind 0) is laid out, shrinks it to fit, for this row only. */
public final class HolderLayoutListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final MediaHolder holder;

    public HolderLayoutListener(int kind, MediaHolder holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        view.removeOnLayoutChangeListener(this);
        TextView text = holder.binding.fileDateText;
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextResizer.fittingSize(text));
    }
}
