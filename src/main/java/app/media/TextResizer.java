package app.media;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import app.databinding.MediaBinding;

/** Sets one date text of a row to a size in pixels: kind 0 durationHost, 1 fileDateText, 2 takenHost, 3 takenText. */
public final class TextResizer implements Runnable {
    public final MediaBinding binding;
    public final float size;
    public final int kind;

    public TextResizer(MediaBinding binding, float size, int kind) {
        this.binding = binding;
        this.size = size;
        this.kind = kind;
    }

    /** The text size at which the widest date fits the view's width, never more than its size now. */
    public static float fittingSize(TextView view) {
        Paint paint = new Paint(view.getPaint());
        float size = view.getTextSize();
        paint.setTextSize(size);
        return Math.min(size, view.getWidth() / paint.measureText("8888:88:88 88:88:88") * size);
    }

    @Override
    public void run() {
        TextView view = switch (kind) {
            case 0 -> binding.durationHost;
            case 1 -> binding.fileDateText;
            case 2 -> binding.takenHost;
            default -> binding.takenText;
        };
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
