package app.export;

import android.content.Context;

import java.util.Iterator;

/**
 * Continuation for {@link MetadataFragment#writeExifDates}.
 */
public final class PagedContinuation extends continuation.BaseContinuation {
    public final MetadataFragment fragment;
    /**
     * Keeps the resumed value for writeExifDates.
     */
    public Object value;
    public Context context;
    public Iterator iterator;
    public int flags;

    public PagedContinuation(MetadataFragment fragment, continuation.BaseContinuation completion) {
        super(completion);
        this.fragment = fragment;
    }

    @Override
    public final Object resume(Object obj) {
        value = obj;
        // Mark as resumed and re-enter the suspend function
        flags |= Integer.MIN_VALUE;
        // Re-enters with null arguments, passing this continuation, which holds the state to
        // continue from.
        return fragment.writeExifDates(null, null, this);
    }
}
