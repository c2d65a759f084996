package app.export;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.model.ExifMetadataEditor;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

/**
 * Keeps the locals of a suspended MediaDateFixFragment.convertItems call alive across suspension
 * points.
 */
public final class FormatPickerContinuation extends ContinuationImpl {
    public ArrayList writer;
    public List items;
    public Context context;
    public ExifMetadataEditor reader;
    public Iterator iterator;
    public int size;
    public Object value;
    public int label;
    public final MediaDateFixFragment owner;
    public int index;
    public int count;
    public int step;
    public Function2 flow;

    public FormatPickerContinuation(MediaDateFixFragment mediaDateFixFragment, ContinuationImpl completion) {
        super(completion);
        this.owner = mediaDateFixFragment;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // Setting the top bit of label marks this call as a resume, so convertItems continues from
        // the saved label.
        this.label |= Integer.MIN_VALUE;
        return this.owner.convertItems(null, null, null, this);
    }
}
