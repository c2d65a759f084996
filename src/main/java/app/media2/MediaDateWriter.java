package app.media2;

import app.export.ImageHostFragment;

import async.Jobs;
import async.TaskScope;

import callback.Resumable;

import core.VoidResult;

import coroutine.SuspendBlock;

import data.MediaRepository;

import function.BinaryFunction;

import model.MediaDate;
import model.MediaItem;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import androidx.lifecycle.n_2;
import androidx.lifecycle.o_2;
import androidx.lifecycle.v_2;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Coroutine body with three jobs chosen by variant; input and extra hold different types in each,
 * as the casts in create and invokeSuspend show.
 */
public final class MediaDateWriter extends SuspendBlock implements BinaryFunction {
    // 0: write file dates, 1: replace the fragment's items, other: register the lifecycle observer
    public final int variant;
    public final Object extra;
    public Object input;

    /**
     * Builds only the lifecycle-observer variant; input stays unset until create stores the scope
     * in it.
     */
    public MediaDateWriter(o_2 scopeOwner, Resumable completion) {
        super(completion);
        this.variant = 2;
        this.extra = scopeOwner;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        TaskScope scope = (TaskScope) obj;
        Resumable completion = (Resumable) obj2;
        switch (variant) {
            case 0:
                return ((MediaDateWriter) create(completion, scope)).invokeSuspend(VoidResult.VALUE);
            case 1:
                return ((MediaDateWriter) create(completion, scope)).invokeSuspend(VoidResult.VALUE);
            default:
                {
                    // The body's result is dropped and VoidResult.VALUE returned, which is also
                    // what that body returns.
                    MediaDateWriter writer = (MediaDateWriter) create(completion, scope);
                    VoidResult done = VoidResult.VALUE;
                    writer.invokeSuspend(done);
                    return done;
                }
        }
    }

    @Override
    public final Resumable create(Resumable completion, Object value) {
        switch (variant) {
            case 0:
                // Copies keep input and extra in the same slots, so each variant's casts stay
                // valid.
                return new MediaDateWriter((List) this.input, (MediaRepository) this.extra, completion, 0);
            case 1:
                return new MediaDateWriter((ImageHostFragment) this.input, (ArrayList) this.extra, completion, 1);
            default:
                {
                    MediaDateWriter writer = new MediaDateWriter((o_2) this.extra, completion);
                    // The scope passed to create becomes input, so the body can cancel it.
                    writer.input = value;
                    return writer;
                }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (variant) {
            case 0:
                {
                    com.bumptech.glide.f_2.V(obj);
                    ArrayList arrayList = new ArrayList();
                    // Paths go into a set so a file shared by several items is scanned once, in
                    // first-seen order.
                    LinkedHashSet linkedHashSet = new LinkedHashSet();
                    Iterable<MediaItem> iterable = (List) this.input;
                    Context context = ((MediaRepository) this.extra).context;
                    for (MediaItem item : iterable) {
                        String name = item.name;
                        MediaDate date = item.date;
                        Long unixTime = date != null ? Long.valueOf(date.toTimestamp()) : null;
                        Log.d("MDF", "Attempting to change " + name + " modification date to " + date + " (Unix " + unixTime + ")");
                        // Items with no date or no resolvable path are skipped after the log line
                        // and left out of the result.
                        if (date != null) {
                            String path = item.resolvePath(context);
                            if (path != null) {
                                // Only items whose file accepted the new time are returned and
                                // scanned; a refused write is logged and dropped.
                                if (new File(path).setLastModified(date.toTimestamp())) {
                                    Log.d("MDF", "Successfully wrote date " + date + " to file " + name);
                                    arrayList.add(item);
                                    linkedHashSet.add(path);
                                } else {
                                    int logResult = Log.w("MDF", "Failed to write date " + date + " to file " + name);
                                    new Integer(logResult);
                                }
                            }
                        }
                    }
                    // scanFile is asynchronous with no callback, so the list returns before
                    // indexing ends; it is called even when the set is empty.
                    MediaScannerConnection.scanFile(context, (String[]) linkedHashSet.toArray(new String[0]), null, null);
                    return arrayList;
                }
            case 1:
                {
                    com.bumptech.glide.f_2.V(obj);
                    ImageHostFragment fragment = (ImageHostFragment) this.input;
                    // Clearing first keeps old items from surviving; the Boolean from addAll is
                    // false when the new list is empty.
                    fragment.getState().items.clear();
                    return fragment.getState().items.addAll((ArrayList) this.extra);
                }
            default:
                {
                    com.bumptech.glide.f_2.V(obj);
                    TaskScope scope = (TaskScope) this.input;
                    o_2 scopeOwner = (o_2) this.extra;
                    v_2 lifecycle = scopeOwner.f;
                    // Observe the lifecycle once it is initialized, otherwise cancel the scope.
                    if (lifecycle.d_2.compareTo(n_2.INITIALIZED) >= 0) {
                        lifecycle.a(scopeOwner);
                    } else {
                        Jobs.cancel(scope.getContext());
                    }
                    return VoidResult.VALUE;
                }
        }
    }

    public MediaDateWriter(Object input, Object extra, Resumable completion, int variant) {
        super(completion);
        this.variant = variant;
        this.input = input;
        this.extra = extra;
    }
}
