/*
 * Continuation for a MediaRepository suspending call. On resume, invokeSuspend stores the value in
 * result, sets label's top bit and calls owner.execute with itself.
 */
package app.media2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import data.MediaRepository;

import java.util.Collection;

public final class SuspendWrapper extends ContinuationImpl {
    public Collection savedItems;
    public int label;
    public Object result;
    public final MediaRepository owner;

    public SuspendWrapper(MediaRepository owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    // Stores the result, marks the call as resumed and re-enters the suspending function.
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR with Integer.MIN_VALUE sets only the sign bit and leaves the low bits of label
        // intact.
        this.label |= Integer.MIN_VALUE;
        return owner.execute(this);
    }
}
