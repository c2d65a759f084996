package app.export;

import android.content.Context;

import java.util.Iterator;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation for {@link MetadataFragment#saveChanges}.
 */
public final class PagedContinuation extends ContinuationImpl {
    public final MetadataFragment fragment;
    /**
     * Keeps the resumed value for saveChanges.
     */
    public Object value;
    public Context context;
    public Iterator iterator;
    public int flags;

    public PagedContinuation(MetadataFragment fragment, ContinuationImpl completion) {
        super(completion);
        this.fragment = fragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        value = obj;
        // Mark as resumed and re-enter the suspend function
        flags |= Integer.MIN_VALUE;
        // Re-enters with null arguments, passing this continuation, which holds the state to
        // continue from.
        return fragment.saveChanges(null, null, this);
    }
}
