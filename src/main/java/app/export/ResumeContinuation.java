package app.export;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation for {@link MediaDateFixFragment#saveChanges}.
 */
public final class ResumeContinuation extends ContinuationImpl {
    public final MediaDateFixFragment owner2;
    public Object owner;
    public int flags;

    public ResumeContinuation(MediaDateFixFragment owner2, ContinuationImpl completion) {
        super(completion);
        this.owner2 = owner2;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Keeps the resumed value, then sets only the sign bit of flags so its lower bits stay as
        // they were.
        owner = obj;
        // Mark as resumed and re-enter the suspend function
        flags |= Integer.MIN_VALUE;
        return owner2.saveChanges(null, null, this);
    }
}
