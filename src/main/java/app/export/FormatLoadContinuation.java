/*
 * Holds the locals and resume state of a suspended ImageHostFragment2.convertItems call. On
 * resume, it re-enters that method with itself as the continuation.
 */
package app.export;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

/**
 * Keeps the locals of a suspended ImageHostFragment2.convertItems call alive across suspension
 * points.
 */
public final class FormatLoadContinuation extends ContinuationImpl {
    public Iterator iterator;
    public List items;
    public List formats;
    public Set keys;
    public Map map;
    public Object value;
    /**
     * Resume point saved by convertItems. Its top bit is also used as a flag on re-entry.
     */
    public int label;
    public Map cache;
    public int index;
    public int count;
    public int step;
    public final ImageHostFragment2 owner;
    public Function2 flow;
    public Map groups;

    public FormatLoadContinuation(ImageHostFragment2 imageHostFragment2, ContinuationImpl completion) {
        super(completion);
        this.owner = imageHostFragment2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // Setting the sign bit marks the next convertItems call as a resume of this frame rather
        // than a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.owner.convertItems(null, null, null, this);
    }
}
