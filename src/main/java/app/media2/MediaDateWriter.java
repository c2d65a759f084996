/*
 * Runs one of two coroutine jobs chosen by variant. Variant 0 walks a list of MediaItem, sets each
 * file's last-modified time from its newDate, collects the items and paths that succeeded, asks
 * the media scanner to rescan those paths, and returns the items. Any other variant empties the
 * fragment view model's items and refills them from extra. invoke copies the instance through
 * create before running invokeSuspend.
 */
package app.media2;

import app.export.ImageHostFragment;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import data.MediaRepository;

import kotlin.jvm.functions.Function2;

import app.model.MediaDate;
import app.model.MediaItem;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Coroutine body with two jobs chosen by variant; input and extra hold different types in each,
 * as the casts in create and invokeSuspend show.
 */
public final class MediaDateWriter extends SuspendLambda implements Function2<Object, Object, Object> {
    // 0: write file dates, other: replace the fragment's items
    public final int variant;
    /**
     * For variant 0, the MediaRepository that supplies the Context; otherwise, the replacement
     * ArrayList.
     */
    public final Object extra;
    /**
     * For variant 0, the List of MediaItem to write; otherwise, the ImageHostFragment.
     */
    public Object input;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        Continuation completion = (Continuation) obj2;
        // Both branches do the same thing; the variant-specific casts happen in create.
        switch (variant) {
            case 0:
                return ((MediaDateWriter) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((MediaDateWriter) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (variant) {
            case 0:
                return new MediaDateWriter((List) this.input, (MediaRepository) this.extra, completion, 0);
            default:
                // Any non-zero variant is copied as 1, which still takes the default branch.
                return new MediaDateWriter((ImageHostFragment) this.input, (ArrayList) this.extra, completion, 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (variant) {
            case 0:
                {
                    ResultKt.throwOnFailure(obj);
                    ArrayList<MediaItem> written = new ArrayList<>();
                    // A set, so a path shared by several items is scanned once, in first-seen
                    // order.
                    LinkedHashSet<String> paths = new LinkedHashSet<>();
                    Iterable<MediaItem> iterable = (List) this.input;
                    Context context = ((MediaRepository) this.extra).context;
                    for (MediaItem item : iterable) {
                        String name = item.name;
                        MediaDate date = item.newDate;
                        Long unixTime = date != null ? Long.valueOf(date.toTimestamp()) : null;
                        Log.d("MDF", "Attempting to change " + name + " modification date to " + date + " (Unix " + unixTime + ")");
                        if (date != null) {
                            String path = item.path(context);
                            // Items with no date or no resolvable path are skipped without a
                            // warning and are left out of the result.
                            if (path != null) {
                                // setLastModified returns false on failure rather than throwing,
                                // so a failed file is logged and the loop goes on to the next
                                // item.
                                if (new File(path).setLastModified(date.toTimestamp())) {
                                    Log.d("MDF", "Successfully wrote date " + date + " to file " + name);
                                    written.add(item);
                                    paths.add(path);
                                } else {
                                    Log.w("MDF", "Failed to write date " + date + " to file " + name);
                                }
                            }
                        }
                    }
                    // Runs even when no file changed, with an empty array; the null MIME types and
                    // null callback mean nothing is reported back.
                    MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
                    return written;
                }
            default:
                {
                    ResultKt.throwOnFailure(obj);
                    ImageHostFragment fragment = (ImageHostFragment) this.input;
                    fragment.getViewModel().items.clear();
                    // Clearing first makes the list equal extra rather than a merge; addAll's
                    // Boolean is true only when extra is non-empty.
                    return fragment.getViewModel().items.addAll((ArrayList) this.extra);
                }
        }
    }

    public MediaDateWriter(Object input, Object extra, Continuation completion, int variant) {
        super(2, completion);
        this.variant = variant;
        this.input = input;
        this.extra = extra;
    }
}
