/*
 * Saves the value that resumes MediaDateFixFragment.saveChanges, sets the high bit of flags, and
 * re-enters saveChanges with null arguments and itself as the continuation.
 */
package app.export;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation for {@link MediaDateFixFragment#saveChanges}.
 */
public final class ResumeContinuation extends ContinuationImpl {
    public final MediaDateFixFragment owner;
    public Object result;
    public int flags;

    public ResumeContinuation(MediaDateFixFragment owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // Mark as resumed and re-enter the suspend function
        flags |= Integer.MIN_VALUE;
        return owner.saveChanges(null, null, this);
    }
}
