package app.media;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/** Once the row's proposed-date text is laid out, shrinks it to fit and keeps that size for every row. */
public final class AdapterLayoutListener implements View.OnLayoutChangeListener {
    public final MediaHolder holder;
    public final MediaAdapter adapter;

    public AdapterLayoutListener(MediaHolder holder, MediaAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        view.removeOnLayoutChangeListener(this);
        TextView text = holder.binding.takenText;
        adapter.textSize = TextResizer.fittingSize(text);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapter.textSize);
    }
}
