/*
 * Holds the suspended state of MetadataFragment.convertItems between suspension points: the list,
 * iterator, counters, pending item and context. invokeSuspend stores the resume value, sets the
 * high bit of flags and calls convertItems again with this object.
 */
package app.export;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

import app.model.MediaItem;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

/**
 * Continuation for {@link MetadataFragment#convertItems}.
 */
public final class ListContinuation extends ContinuationImpl {
    public final MetadataFragment fragment;
    public List items;
    public Function2 update;
    public Iterator iterator;
    public int index;
    public int size;
    public int count;
    public Object result;
    public int step;
    public int flags;
    public MediaItem pending;
    public Context context;

    public ListContinuation(MetadataFragment fragment, ContinuationImpl completion) {
        super(completion);
        this.fragment = fragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // Mark as resumed and re-enter the suspend function
        flags |= Integer.MIN_VALUE;
        // The null arguments are passed on a re-entry; the state travels in this continuation.
        return fragment.convertItems(null, null, null, this);
    }
}
