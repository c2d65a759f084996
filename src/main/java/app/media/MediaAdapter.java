/*
 * Binds a list of media items to rows that show a thumbnail, a name, two formatted dates, a video
 * duration and a selection checkbox. updateItems classifies each item by comparing the timestamps
 * of its two dates. It stores that status with a selection flag in selectionStates, keyed by item
 * id, and then submits a copy of the list to the diffing ListAdapter. onBindViewHolder reads that
 * per-id state to color the dates and to enable, check and listen to the checkbox, so updateItems
 * must run before rows bind. selectAll, clearSelection and restoreSelection only edit existing
 * states, and isCheckable decides which statuses may be selected.
 */
package app.media;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.MediaBinding;
import app.model.MediaDate;
import app.model.MediaItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.util.Util;
import com.google.android.material.color.MaterialColors;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Row views come from onCreateViewHolder as MediaHolder instances, and onBindViewHolder casts
 * every holder back to that type.
 */
public final class MediaAdapter extends ListAdapter<MediaItem, RecyclerView.ViewHolder> {
    /**
     * Shown in the second date field when an item's newDate is null.
     */
    public final String emptyDateText;
    /**
     * When true, isCheckable also accepts DATE_MISMATCH, and the status in the second enum
     * position is drawn in the mismatch colors instead of the match colors.
     */
    public boolean includeMismatch;
    /**
     * Per-id status and checkbox flag. updateItems replaces each entry it visits, and entries for
     * ids missing from a later list stay in the map.
     */
    public final LinkedHashMap<Long, SelectionState> selectionStates = new LinkedHashMap<>();
    /**
     * Set true by selectAll and false by clearSelection.
     */
    public boolean allSelected;
    /**
     * Used to resolve theme colors on every bind.
     */
    public final Context context;
    public final Callback callback;
    /**
     * A text size in pixels, computed once from takenText and then reused
     * for every row.
     */
    public Float textSize;

    /**
     * Sizes the date text once, then fills the row from the item at position and the selection
     * state stored under its id. With no stored state the checkbox starts unchecked and status
     * stays null.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MediaHolder mediaHolder = (MediaHolder) viewHolder;
        MediaBinding binding = mediaHolder.binding;
        Float measuredSize;

        // If we haven't calculated the width, do it using the 'fake date' pattern
        if (this.textSize == null) {
            final TextView tvFileDate = binding.fileDateText;
            final TextView tvTaken = binding.takenText;

            // Measuring needs a real width, so this runs only once the view has been laid out and
            // no new layout is pending; before that, getWidth returns 0.
            if (tvFileDate.isLaidOut() && !tvFileDate.isLayoutRequested()) {
                Log.d("MDF", "MediaAdapter: Calculating optimal text width now...");

                // 1. Create a temporary paint object to measure text
                Paint tempPaint = new Paint(tvFileDate.getPaint());
                float originalSize = tvFileDate.getTextSize();
                tempPaint.setTextSize(originalSize); // Ensure we measure with the original size

                // 2. Measure the longest possible string
                String widestString = "8888:88:88 88:88:88";
                float textWidthAtCurrentSize = tempPaint.measureText(widestString);
                float availableWidth = tvFileDate.getWidth();

                // 3. Calculate the size needed to fit it
                float newTextSize = (availableWidth / textWidthAtCurrentSize) * originalSize;

                // 4. Apply it, never scaling up past the current size
                newTextSize = Math.min(newTextSize, tvFileDate.getTextSize());
                // For example, a 300 px wide view and a sample measuring 400 px at 40 px gives 300
                // / 400 * 40 = 30 px, while a 600 px view would give 60 px, clamped to 40 px. The
                // size is set in raw pixels because getTextSize already returns pixels.
                tvFileDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
            } else {
                // We are not ready, wait for layout
                tvFileDate.addOnLayoutChangeListener(new HolderLayoutListener(0, mediaHolder));
            }

            // Only this result is cached in textSize. The fileDateText result above applies to
            // this holder alone.
            if (tvTaken.isLaidOut() && !tvTaken.isLayoutRequested()) {
                // A copy of the view's paint, so changing its size here leaves the view's own
                // paint untouched.
                Paint p = new Paint(tvTaken.getPaint());
                float sizeBefore = tvTaken.getTextSize();
                p.setTextSize(sizeBefore);

                // The same sample string as the first field, so both fields are fitted against one
                // timestamp layout.
                float requiredWidth = p.measureText("8888:88:88 88:88:88");
                float visibleWidth = tvTaken.getWidth();

                measuredSize = sizeBefore * (visibleWidth / requiredWidth);
                measuredSize = Math.min(measuredSize, tvTaken.getTextSize());
                // Once cached, every later bind skips measurement and hands this size to the
                // posted resizers, even for rows whose takenText width differs.
                this.textSize = measuredSize;
                tvTaken.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
            } else {
                // We are not ready, wait for layout
                tvTaken.addOnLayoutChangeListener(new AdapterLayoutListener(mediaHolder, this));
            }
        }

        // Get model and metadata
        MediaItem item = getCurrentList().get(position);
        // The id is the key for selectionStates, so an item keeps its status and checkbox state
        // when its holder is recycled.
        long mediaId = item.id;
        Integer duration = item.duration;

        // Get selection state
        LinkedHashMap<Long, SelectionState> statesMap = this.selectionStates;
        Object key = mediaId;
        SelectionState state = statesMap.get(key);
        DateStatus status = null;
        boolean isSelected = false;

        if (state != null) {
            status = state.status;
            isSelected = state.selected;
        }

        // Layout & UI refs
        ImageView imageView = binding.thumbnail;
        TextView durationTxt = binding.durationText;
        CheckBox checkbox = binding.checkBox;
        View divider = binding.divider;
        TextView fileDate = binding.fileDateText;
        TextView takenDate = binding.takenText;

        // Load image: the request manager follows the lifecycle of the view's fragment or activity
        RequestManager glide = Glide.with(imageView);
        Uri uri = item.uri;
        RequestBuilder builder = glide.asDrawable();
        // Resource URIs are keyed by theme, app version and night mode
        RequestBuilder request = builder.load(uri);

        // Configure the transformation from the view's scale type
        Util.assertMainThread();
        BaseRequestOptions options;
        // Applies only when no transformation was set on the request; clone leaves the original
        // builder's options unchanged. Scale types not listed, such as CENTER or MATRIX, get no
        // transformation.
        if (!request.isTransformationSet() && imageView.getScaleType() != null) {
            switch (imageView.getScaleType()) {
                case CENTER_CROP:
                    options = request.clone().optionalCenterCrop();
                    break;
                case CENTER_INSIDE:
                    options = request.clone().optionalCenterInside();
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    options = request.clone().optionalFitCenter();
                    break;
                // Center-inside scales without cropping, and the view then stretches the result to
                // fill its bounds.
                case FIT_XY:
                    options = request.clone().optionalCenterInside();
                    break;
                default:
                    options = request;
                    break;
            }
        } else {
            options = request;
        }
        ((RequestBuilder) options).into(new DrawableImageViewTarget(imageView));

        // Info text
        binding.nameText.setText(item.name);
        // The listener is removed before setChecked so that a recycled holder's old listener does
        // not fire for this item's stored state. A new one is attached at the end of the bind.
        checkbox.setOnCheckedChangeListener(null);
        // Statuses that isCheckable rejects, including null, disable the box but still show its
        // stored check.
        checkbox.setEnabled(isCheckable(status));
        checkbox.setChecked(isSelected);

        // Current date
        MediaDate oldDate = item.oldDate;
        String date = null;
        if (oldDate != null) {
            // Has the same 19-character layout as the fitting sample.
            date = oldDate.format("yyyy:MM:dd HH:mm:ss");
        }
        // A null oldDate leaves the first field empty, unlike the second field, which falls back
        // to emptyDateText.
        fileDate.setText(date);
        if (this.textSize != null) {
            float size = this.textSize;
            // The resizers are queued, one per text view and host, so they run after this bind
            // returns rather than during it.
            binding.durationHost.post(new TextResizer(binding, size, 0));
            fileDate.post(new TextResizer(binding, size, 1));
        }

        // Proposed date
        MediaDate newDate = item.newDate;
        String finalDate = newDate != null ? newDate.format("yyyy:MM:dd HH:mm:ss") : null;
        if (finalDate == null) {
            finalDate = this.emptyDateText;
        }

        takenDate.setText(finalDate);
        if (this.textSize != null) {
            float size = this.textSize;
            binding.takenHost.post(new TextResizer(binding, size, 2));
            takenDate.post(new TextResizer(binding, size, 3));
        }

        // Colors
        Context ctx = this.context;
        // Looked up on each bind; MaterialColors throws with the given message if the current
        // theme lacks the attribute.
        int matchColor = MaterialColors.getColor(ctx, R.attr.colorMatch, "Color match not found oops");
        int mismatchColor = MaterialColors.getColor(ctx, R.attr.colorMismatch, "Color mismatch not found oops");
        int notFoundColor = MaterialColors.getColor(ctx, R.attr.colorNotFound, "Color not found not found oops");
        int mismatchBackground = MaterialColors.getColor(ctx, R.attr.colorDivider, "Color mismatch not found oops");
        int surfaceColor = MaterialColors.getColor(ctx, R.attr.colorSurface, "Color surface not found oops");

        // Branches on the status's position in its enum. Only the second position depends on
        // includeMismatch, and a position outside 0 to 3 throws.
        switch (status.ordinal()) {
            case 0 -> {
                fileDate.setTextColor(notFoundColor);
                takenDate.setTextColor(notFoundColor);
                divider.setBackgroundColor(surfaceColor);
            }
            case 1 -> {
                if (this.includeMismatch) {
                    fileDate.setTextColor(mismatchColor);
                    takenDate.setTextColor(mismatchColor);
                    divider.setBackgroundColor(mismatchBackground);
                } else {
                    fileDate.setTextColor(matchColor);
                    takenDate.setTextColor(matchColor);
                    divider.setBackgroundColor(surfaceColor);
                }
            }
            case 2 -> {
                fileDate.setTextColor(mismatchColor);
                takenDate.setTextColor(mismatchColor);
                divider.setBackgroundColor(mismatchBackground);
            }
            case 3 -> {
                fileDate.setTextColor(matchColor);
                takenDate.setTextColor(matchColor);
                divider.setBackgroundColor(surfaceColor);
            }
            default -> throw new NoWhenBranchMatchedException();
        }

        // Video duration
        if (duration != null) {
            durationTxt.setVisibility(View.VISIBLE);

            // Duration is in milliseconds: 3,725,000 ms gives 3725 s and 62 min, hence 1 h, 2 min
            // and 5 s, shown as 1:02:05, while 125,000 ms gives 2:05. Without hours, minutes are
            // not padded, and integer division drops leftover milliseconds.
            int totalSeconds = duration / 1000;
            int totalMinutes = totalSeconds / 60;
            int hours = totalMinutes / 60;
            int seconds = totalSeconds % 60;
            int minutes = totalMinutes % 60;

            String durationStr;
            if (hours > 0) {
                String mStr = minutes < 10 ? "0" + minutes : String.valueOf(minutes);

                String sStr = seconds < 10 ? "0" + seconds : String.valueOf(seconds);

                durationStr = hours + ":" + mStr + ":" + sStr;
            } else {
                String sStr = seconds < 10 ? "0" + seconds : String.valueOf(seconds);

                durationStr = totalMinutes + ":" + sStr;
            }
            durationTxt.setText(durationStr);
        } else {
            // INVISIBLE rather than GONE keeps the view's space, so the row layout stays the same
            // for photos and videos.
            durationTxt.setVisibility(View.INVISIBLE);
        }

        // Listener
        checkbox.setOnCheckedChangeListener(new CheckedListener(this, item, 0));
    }

    /**
     * Copies saved flags onto states that already exist for the same id, so it must follow
     * updateItems. Ids with no state and null flags are skipped. The flag is set without checking
     * isCheckable and without notifying the adapter, so shown rows change only when they next
     * bind.
     */
    public final void restoreSelection(Map map) {
        Iterator iterator = map.keySet().iterator();

        while(iterator.hasNext()) {
            // Keys are read as Number and widened to long before lookup.
            long id = ((Number) iterator.next()).longValue();
            Boolean saved = (Boolean)map.get(id);
            if (saved != null) {
                Object key = id;
                SelectionState state = this.selectionStates.get(key);
                if (state != null) {
                    state.selected = saved;
                }
            }
        }

    }

    /**
     * Sets the flag only on rows whose status passes isCheckable and redraws each of them one by
     * one; rows with no state are skipped. allSelected becomes true even if no row could be
     * selected.
     */
    public final void selectAll() {
        List<MediaItem> differ = getCurrentList();
        int size = differ.size();

        for(int i = 0; i < size; ++i) {
            MediaItem item = differ.get(i);
            Long mediaId = item.id;
            Object key = mediaId;
            SelectionState state = this.selectionStates.get(key);
            if (state != null) {
                boolean checkable = this.isCheckable(state.status);
                if (checkable) {
                    state.selected = true;
                    // A range of one at index i works because the loop index matches the adapter
                    // position in the current list.
                    notifyItemRangeChanged(i, 1);
                }
            }
        }

        this.allSelected = true;
    }

    /**
     * Classifies each new item, rebuilds its selection state and submits a copy of the list. A
     * null list submits null, which clears the rows but leaves selectionStates unchanged. With
     * duplicate ids, the last item's state wins.
     */
    public final void updateItems(List newItems) {
        boolean selected;
        boolean result;
        if (newItems != null) {
            Iterable itr = (Iterable) newItems;
            Iterator iterator = itr.iterator();

            while (iterator.hasNext()) {
                Object element = iterator.next();
                MediaItem item = (MediaItem) element;
                Long modifiedDate;

                Long newDate;

                // newDate holds the timestamp of item.oldDate, and modifiedDate holds that of
                // item.newDate.
                MediaDate takenDate = item.oldDate;
                if (takenDate != null) {
                    newDate = takenDate.toTimestamp();
                } else {
                    newDate = null;
                }

                MediaDate fileDate = item.newDate;
                if (fileDate != null) {
                    modifiedDate = fileDate.toTimestamp();
                } else {
                    modifiedDate = null;
                }

                DateStatus status;


                // Order matters: a missing item.newDate gives DATE_NOT_FOUND even when
                // item.oldDate is also missing, and only after that does a missing oldDate give
                // DATE_EMPTY. For example, timestamps 1000 and 1000 give DATE_MATCH, and 1000 and
                // 2000 give DATE_MISMATCH.
                if (modifiedDate == null) {
                    status = DateStatus.DATE_NOT_FOUND;
                } else if (newDate == null) {
                    status = DateStatus.DATE_EMPTY;
                } else if (modifiedDate.equals(newDate)) {
                    status = DateStatus.DATE_MATCH;
                } else {
                    status = DateStatus.DATE_MISMATCH;
                }

                Long mediaId = item.id;
                LinkedHashMap<Long, SelectionState> map = this.selectionStates;
                Object key = mediaId;
                SelectionState state = map.get(key);
                if (state != null) {
                    selected = state.selected;
                } else {
                    selected = false;
                }

                Long uid = item.id;
                // Keep a selection only while the dates still differ
                if (selected && !Intrinsics.areEqual(newDate, modifiedDate)) {
                    // areEqual is null-safe, so a DATE_EMPTY item, with one timestamp null, keeps
                    // its selection while a DATE_MATCH item loses it.
                    result = true;
                } else {
                    result = false;
                }


                // A fresh state object replaces any earlier entry for this id.
                SelectionState selectionState = new SelectionState();
                selectionState.selected = result;
                selectionState.status = status;
                map.put(uid, selectionState);
            }
        }

        List immutableList;
        if (newItems != null) {
            // toList copies the list, so later changes to the caller's list do not reach the
            // differ.
            immutableList = CollectionsKt.toList(newItems);
        } else {
            immutableList = null;
        }
        List list = immutableList;

        // The differ compares the lists off the main thread; null removes every row.
        submitList(list);
    }

    /**
     * With includeMismatch, DATE_MISMATCH and DATE_EMPTY are checkable; without it, only
     * DATE_EMPTY is. DATE_MATCH, DATE_NOT_FOUND and null are never checkable.
     */
    public final boolean isCheckable(DateStatus status) {
        boolean isNonNull;
        boolean isMismatch;
        boolean isEmpty;
        boolean result = false;
        if (this.includeMismatch) {
            if (status == DateStatus.DATE_MISMATCH || status == DateStatus.DATE_EMPTY) {
                isMismatch = true;
            } else {
                isMismatch = false;
            }
            result = isMismatch;
        } else {
            if (status != null) {
                isNonNull = true;
            } else {
                isNonNull = false;
            }

            if (status == DateStatus.DATE_EMPTY) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }

            if (isNonNull && isEmpty) {
                result = true;
            }
        }

        return result;
    }

    /**
     * selectionStates starts empty and textSize unset, so updateItems should run before rows bind.
     */
    public MediaAdapter(Context context, String emptyDateText, Callback callback, boolean includeMismatch) {
        super(DIFF_CALLBACK);
        this.context = context;
        this.callback = callback;
        this.includeMismatch = includeMismatch;
        this.emptyDateText = emptyDateText;
    }

    /**
     * A single shared item comparer, handed to the ListAdapter constructor of every adapter
     * instance.
     */
    public static final DiffCallback DIFF_CALLBACK = new DiffCallback(1);

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View inflate = layoutInflater.inflate(R.layout.item_media, parent, false);
        CheckBox checkBox = inflate.findViewById(R.id.checkBox);
        // Each required child is looked up by id, and a missing one fails here with its resource
        // name rather than later during binding.
        if (checkBox == null) {
            int id = R.id.checkBox;
            throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
        } else {
            ConstraintLayout root = (ConstraintLayout) inflate;
            Guideline guideline = inflate.findViewById(R.id.guideline);
            if (guideline == null) {
                int id = R.id.guideline;
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
            }
            ImageView thumbnail = inflate.findViewById(R.id.thumbnail);
            if (thumbnail == null) {
                int id = R.id.thumbnail;
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
            }
            TextView durationText = inflate.findViewById(R.id.durationText);
            if (durationText == null) {
                int id = R.id.durationText;
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
            }
            TextView fileDateText = inflate.findViewById(R.id.fileDateText);
            if (fileDateText == null) {
                int id = R.id.fileDateText;
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
            }
            TextView durationHost = inflate.findViewById(R.id.durationHost);
            if (durationHost == null) {
                int id = R.id.durationHost;
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
            }
            TextView nameText = inflate.findViewById(R.id.nameText);
            if (nameText == null) {
                int id = R.id.nameText;
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
            }
            TextView takenText = inflate.findViewById(R.id.takenText);
            if (takenText == null) {
                int id = R.id.takenText;
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
            }
            TextView takenHost = inflate.findViewById(R.id.takenHost);
            if (takenHost == null) {
                int id = R.id.takenHost;
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
            }
            return new MediaHolder(new MediaBinding(root, checkBox, root, thumbnail, durationText, fileDateText, durationHost, nameText, takenText, takenHost));
        }
    }

    /**
     * Unchecks every selected row in the current list and redraws only the rows that changed.
     * States for ids not in the current list keep their flag.
     */
    public final void clearSelection() {
        List<MediaItem> differ = getCurrentList();
        int size = differ.size();

        for(int i = 0; i < size; ++i) {
            MediaItem item = differ.get(i);
            Long mediaId = item.id;
            Object key = mediaId;
            SelectionState state = this.selectionStates.get(key);
            if (state != null) {
                boolean selected = state.selected;
                if (selected) {
                    state.selected = false;
                    notifyItemRangeChanged(i, 1);
                }
            }
        }

        this.allSelected = false;
    }
}
