package app.export;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Keeps the state of a suspended saveChanges call; setting label's top bit on resume tells saveChanges
 * it is resuming.
 */
public final class ReadContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ImageHostFragment2 owner;

    public ReadContinuation(ImageHostFragment2 imageHostFragment2, ContinuationImpl completion) {
        super(completion);
        this.owner = imageHostFragment2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.saveChanges(null, null, this);
    }
}
