package app.export;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import media.MediaReader;
import media.MediaWriter;

/**
 * Keeps the locals of a suspended MediaDateFixFragment.processItems call alive across suspension
 * points.
 */
public final class FormatPickerContinuation extends ContinuationImpl {
    public MediaWriter writer;
    public List items;
    public Context context;
    public MediaReader reader;
    public Iterator iterator;
    public int size;
    public Object value;
    public int label;
    public final MediaDateFixFragment owner;
    public int index;
    public int count;
    public int step;
    public V1.p_2 flow;

    public FormatPickerContinuation(MediaDateFixFragment mediaDateFixFragment, ContinuationImpl completion) {
        super(completion);
        this.owner = mediaDateFixFragment;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // Setting the top bit of label marks this call as a resume, so processItems continues from
        // the saved label.
        this.label |= Integer.MIN_VALUE;
        return this.owner.processItems(null, null, null, this);
    }
}
