package app.export;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

/**
 * Continuation for {@link MetadataFragment#convertItems}.
 */
public final class ListContinuation extends continuation.BaseContinuation {
    public final MetadataFragment fragment;
    /**
     * These fields hold state that convertItems keeps across a suspension.
     */
    public List items;
    public functions.Callback2 adapter;
    public Iterator iterator;
    public int index;
    public int size;
    public int count;
    public Object result;
    public int step;
    public int flags;
    public media.MediaEntry pending;
    public Context context;

    public ListContinuation(MetadataFragment fragment, continuation.BaseContinuation completion) {
        super(completion);
        this.fragment = fragment;
    }

    @Override
    public final Object resume(Object obj) {
        result = obj;
        // Mark as resumed and re-enter the suspend function
        flags |= Integer.MIN_VALUE;
        // Re-enters with null arguments; the state it needs is the one stored in this
        // continuation.
        return fragment.convertItems(null, null, null, this);
    }
}
