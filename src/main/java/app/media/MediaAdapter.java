package app.media;

import F0.u_2;

import S0.q_2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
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

import app.databinding.MediaBinding;
import app.model.DateValue;
import app.model.MediaItem;

import b0.N_2;
import b0.x_2;
import b0.z_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import l0.H;
import l0.m0_2;

/**
 * List adapter over MediaItem rows. Selection and date status live in selectionStates, keyed by
 * media id, so they follow an item across rebinds and list updates instead of sticking to a view
 * position.
 */
public final class MediaAdapter extends H {
    public final String emptyDateText;
    public boolean includeMismatch;
    /**
     * Media id to SelectionState. updateItems adds or replaces an entry for every incoming item,
     * and no method here removes entries.
     */
    public final LinkedHashMap selectionStates = new LinkedHashMap();
    public boolean allSelected;
    public final Context context;
    public final Callback callback;
    /**
     * Holds a text size in pixels, not a width. It is computed once from takenText and then reused
     * for every row.
     */
    public Float textWidth;

    @Override
    public final void c(m0_2 viewHolder, int position) {
        // Relies on updateItems having stored a state for this item's id, because status is
        // dereferenced at the color switch below.
        MediaHolder mediaHolder = (MediaHolder) viewHolder;
        MediaBinding binding = mediaHolder.binding;
        Float measuredWidth;

        // If we haven't calculated the width, do it using the 'fake date' pattern
        if (this.textWidth == null) {
            final TextView tvFileDate = binding.fileDateText;
            final TextView tvTaken = binding.takenText;

            // Width is only meaningful after layout. Example: 300px available, pattern measures
            // 400px at 40px, so 300/400*40 = 30px. With 500px available the result would be 50px,
            // which is capped at 40.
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
                tvFileDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
            } else {
                // We are not ready, wait for layout
                tvFileDate.addOnLayoutChangeListener(new HolderLayoutListener(0, mediaHolder));
            }

            // Only this result is cached in textWidth. The fileDateText result above applies to
            // this holder alone.
            if (tvTaken.isLaidOut() && !tvTaken.isLayoutRequested()) {
                Paint p = new Paint(tvTaken.getPaint());
                float sizeBefore = tvTaken.getTextSize();
                p.setTextSize(sizeBefore);

                float requiredWidth = p.measureText("8888:88:88 88:88:88");
                float visibleWidth = tvTaken.getWidth();

                measuredWidth = sizeBefore * (visibleWidth / requiredWidth);
                measuredWidth = Math.min(measuredWidth, tvTaken.getTextSize());
                this.textWidth = measuredWidth;
                tvTaken.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textWidth);
            } else {
                // We are not ready, wait for layout
                tvTaken.addOnLayoutChangeListener(new AdapterLayoutListener(mediaHolder, this));
            }
        }

        // Get model and metadata
        MediaItem item = (MediaItem) this.d_2.f.get(position);
        long mediaId = item.id;
        Integer duration = item.duration;

        // Get selection state
        LinkedHashMap<Long, SelectionState> statesMap = this.selectionStates;
        Object key = mediaId;
        SelectionState state = (SelectionState) statesMap.get(key);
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

        // Load image: resolve the request manager for the view's host first
        Context viewContext = imageView.getContext();
        S0.h.c(viewContext,
                "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
        L0.l_2 retriever = Glide.a(viewContext).j;
        RequestManager glide;
        // Off the main thread the load is tied to the application context, not to an activity or
        // fragment lifecycle.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            glide = retriever.c(imageView.getContext().getApplicationContext());
        } else {
            S0.h.c(imageView.getContext(), "Unable to obtain a request manager for a view without a Context");
            Activity activity = L0.l_2.a(imageView.getContext());
            if (activity == null) {
                glide = retriever.c(imageView.getContext().getApplicationContext());
            } else if (activity instanceof g.i) {
                g.i hostActivity = (g.i) activity;
                p.f_2 viewFragments = retriever.b;
                // The shared map is cleared before it is filled and again after the walk, so it
                // keeps no views between binds.
                viewFragments.clear();
                L0.l_2.b(hostActivity.m().c.k(), viewFragments);
                View content = hostActivity.findViewById(android.R.id.content);
                // Walk up from the view to find the fragment that owns it
                x_2 fragment = null;
                // Walks up the parents until it reaches the activity content view or a parent that
                // is not a View. The first view that is a fragment's root decides the owner.
                for (View current = imageView; !current.equals(content); current = (View) current.getParent()) {
                    fragment = (x_2) viewFragments.get(current);
                    if (fragment != null || !(current.getParent() instanceof View)) {
                        break;
                    }
                }
                viewFragments.clear();
                if (fragment != null) {
                    S0.h.c(fragment.j(),
                            "You cannot start a load on a fragment before it is attached or after it is destroyed");
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        glide = retriever.c(fragment.j().getApplicationContext());
                    } else {
                        z_2 host = fragment.y;
                        if (host != null && host.i != null) {
                            retriever.c.b(host.i);
                        }
                        N_2 childManager = fragment.i();
                        Context fragmentContext = fragment.j();
                        Glide fragmentGlide = Glide.a(fragmentContext.getApplicationContext());
                        glide = retriever.d.C(fragmentContext, fragmentGlide, fragment.S, childManager, fragment.t());
                    }
                } else {
                    // No owning fragment was found, so the load follows the activity's lifecycle.
                    glide = retriever.d(hostActivity);
                }
            } else {
                glide = retriever.c(imageView.getContext().getApplicationContext());
            }
        }

        Uri uri = item.uri;
        RequestBuilder builder = new RequestBuilder(glide.f, glide, Drawable.class, glide.g);
        RequestBuilder request = builder.x(uri);

        // Resource URIs are keyed by theme, app version and night mode
        if (uri != null && "android.resource".equals(uri.getScheme())) {
            Context requestContext = builder.v;
            O0.a_2 themed = request.o(requestContext.getTheme());
            String packageName = requestContext.getPackageName();
            ConcurrentHashMap signatures = R0.b_2.a;
            w0.e_2 signature = (w0.e_2) signatures.get(packageName);
            if (signature == null) {
                PackageInfo packageInfo;
                try {
                    packageInfo = requestContext.getPackageManager().getPackageInfo(requestContext.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("AppVersionSignature", "Cannot resolve info for" + requestContext.getPackageName(), e);
                    packageInfo = null;
                }
                String version = packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
                R0.d versionSignature = new R0.d(version);
                signature = (w0.e_2) signatures.putIfAbsent(packageName, versionSignature);
                if (signature == null) {
                    signature = versionSignature;
                }
            }
            // 0x30 is the UI_MODE_NIGHT_MASK bits, so day and night variants of a resource get
            // different cache keys.
            int nightMode = requestContext.getResources().getConfiguration().uiMode & 0x30;
            request = (RequestBuilder) themed.m(new R0.a_2(nightMode, signature));
        }

        // Configure the transformation from the view's scale type
        q_2.a();
        O0.a_2 options;
        if (!O0.a_2.f(request.f, 2048) && imageView.getScaleType() != null) {
            switch (imageView.getScaleType()) {
                case CENTER_CROP:
                    // Each case transforms a clone, which leaves request itself unchanged.
                    options = request.clone().g(F0.n_2.d, new F0.h());
                    break;
                case CENTER_INSIDE:
                    options = request.clone().g(F0.n_2.c, new F0.i());
                    options.t = true;
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    options = request.clone().g(F0.n_2.b, new u_2());
                    options.t = true;
                    break;
                case FIT_XY:
                    options = request.clone().g(F0.n_2.c, new F0.i());
                    options.t = true;
                    break;
                default:
                    options = request;
                    break;
            }
        } else {
            options = request;
        }
        Class transcodeClass = request.x;
        P0.a_2 target;
        // Bitmap targets use kind 0 and Drawable subtypes use kind 1. Any other transcode class is
        // rejected.
        if (Bitmap.class.equals(transcodeClass)) {
            target = new P0.a_2(imageView, 0);
        } else {
            if (!Drawable.class.isAssignableFrom(transcodeClass)) {
                throw new IllegalArgumentException("Unhandled class: " + transcodeClass
                        + ", try .as*(Class).transcode(ResourceTranscoder)");
            }
            target = new P0.a_2(imageView, 1);
        }
        request.w(target, options);

        // Info text
        binding.nameText.setText(item.name);
        // Detach the old listener first, otherwise setChecked on a recycled view would report this
        // row's state through the previous item's listener.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setEnabled(isCheckable(status));
        checkbox.setChecked(isSelected);

        // Taken date
        DateValue bestDate = item.takenDate;
        String date = null;
        if (bestDate != null) {
            date = bestDate.format("yyyy:MM:dd HH:mm:ss");
        }
        fileDate.setText(date);
        // Posted so the resize runs after the current layout pass. Skipped until a size has been
        // measured.
        if (this.textWidth != null) {
            float width = this.textWidth;
            binding.durationHost.post(new TextResizer(binding, width, 0));
            fileDate.post(new TextResizer(binding, width, 1));
        }

        // File date
        DateValue fileNameDate = item.fileDate;
        String finalDate = fileNameDate != null ? fileNameDate.format("yyyy:MM:dd HH:mm:ss") : null;
        if (finalDate == null) {
            finalDate = this.emptyDateText;
        }

        takenDate.setText(finalDate);
        if (this.textWidth != null) {
            float width = this.textWidth;
            binding.takenHost.post(new TextResizer(binding, width, 2));
            takenDate.post(new TextResizer(binding, width, 3));
        }

        // Colors
        Context ctx = this.context;
        // Colors are resolved from theme attributes on every bind.
        int matchColor = com.bumptech.glide.d.p(ctx, R.attr.colorMatch, "Color match not found oops");
        int mismatchColor = com.bumptech.glide.d.L(ctx, com.bumptech.glide.f_2.O(ctx, R.attr.colorMismatch, "Color mismatch not found oops"));
        int notFoundColor = com.bumptech.glide.d.L(ctx, com.bumptech.glide.f_2.O(ctx, R.attr.colorNotFound, "Color not found not found oops"));
        int mismatchBackground = com.bumptech.glide.d.L(ctx, com.bumptech.glide.f_2.O(ctx, R.attr.colorDivider, "Color mismatch not found oops"));
        int surfaceColor = com.bumptech.glide.d.L(ctx, com.bumptech.glide.f_2.O(ctx, R.attr.colorSurface, "Color surface not found oops"));

        switch (status.ordinal()) {
            case 0 -> {
                fileDate.setTextColor(notFoundColor);
                takenDate.setTextColor(notFoundColor);
                divider.setBackgroundColor(surfaceColor);
            }
            case 1 -> {
                // includeMismatch decides whether this status is drawn as a mismatch or as a
                // match.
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
            default -> throw new F0.H();
        }

        // Video duration
        if (duration != null) {
            durationTxt.setVisibility(View.VISIBLE);

            // duration is in milliseconds and truncated to whole seconds. Example: 3725000 gives
            // 3725s, 62 min, so "1:02:05". 125000 gives "2:05", and minutes are not padded when
            // there are no hours.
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
            // INVISIBLE rather than GONE keeps the row layout stable between videos and images.
            durationTxt.setVisibility(View.INVISIBLE);
        }

        // Listener
        checkbox.setOnCheckedChangeListener(new CheckedListener(this, item, 0));
    }

    /**
     * Copies saved flags onto existing states only. Ids without a state, and null flags, are
     * ignored.
     */
    public final void restoreSelection(Map map) {
        Iterator iterator = map.keySet().iterator();

        while(iterator.hasNext()) {
            long id = ((Number) iterator.next()).longValue();
            Boolean saved = (Boolean)map.get(id);
            if (saved != null) {
                Object key = id;
                SelectionState state = (SelectionState) this.selectionStates.get(key);
                if (state != null) {
                    state.selected = saved;
                }
            }
        }

    }

    /**
     * Marks only checkable rows and refreshes each changed position. allSelected is set even if
     * nothing was checkable.
     */
    public final void selectAll() {
        l0.e_2 differ = this.d_2;
        int size = differ.f.size();

        for(int i = 0; i < size; ++i) {
            MediaItem item = (MediaItem) differ.f.get(i);
            Long mediaId = item.id;
            Object obj = mediaId;
            SelectionState state = (SelectionState) this.selectionStates.get(obj);
            if (state != null) {
                boolean checkable = this.isCheckable(state.status);
                if (checkable) {
                    state.selected = true;
                    a.d(i, 1);
                }
            }
        }

        this.allSelected = true;
    }

    /**
     * Recomputes every item's status and selection, then hands the list to the differ. Passing
     * null empties the list.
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

                DateValue takenDate = item.takenDate;
                if (takenDate != null) {
                    newDate = takenDate.toMillis();
                } else {
                    newDate = null;
                }

                DateValue fileDate = item.fileDate;
                if (fileDate != null) {
                    modifiedDate = fileDate.toMillis();
                } else {
                    modifiedDate = null;
                }

                DateStatus status;


                // A missing file date outranks a missing taken date. Equal millisecond values
                // count as a match.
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
                if (selected && !W1.d.a(newDate, modifiedDate)) {
                    result = true;
                } else {
                    result = false;
                }


                // A fresh state replaces the old one, so status always reflects the newest dates.
                SelectionState selectionState = new SelectionState();
                selectionState.selected = result;
                selectionState.status = status;
                map.put(uid, selectionState);
            }
        }

        List immutableList;
        if (newItems != null) {
            immutableList = K1.l_2.W(newItems);
        } else {
            immutableList = null;
        }
        List list = immutableList;

        l0.e_2 differ = this.d_2;
        l.n_2 callback = differ.a;
        // The generation is bumped on every call, including when the list is unchanged.
        int generation = ++differ.g;

        List prevList = differ.e;
        boolean same = list == prevList;

        // The same list reference means nothing to diff or notify.
        if (same) {
            return;
        }
        // null removes every previous row at once.
        if (list == null) {
            int countRemoved = prevList.size();
            differ.e = null;
            differ.f = Collections.emptyList();
            callback.c(0, countRemoved);
            differ.a();
        } else if (prevList == null) {
            differ.e = list;
            differ.f = Collections.unmodifiableList(list);
            callback.j(0, list.size());
            differ.a();
        } else {
            // Both lists are non-null, so the diff runs on the background executor with the
            // generation taken here.
            Executor bgExecutor = (Executor) differ.b.g;
            bgExecutor.execute(new l0.d(differ, prevList, list, generation));
        }
    }

    /**
     * With includeMismatch, mismatched and empty statuses are checkable. Otherwise only empty ones
     * are. null is never checkable.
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
     * includeMismatch affects both checkability and the color used for one status.
     */
    public MediaAdapter(Context context, String emptyDateText, Callback callback, boolean includeMismatch) {
        super(DIFF_CALLBACK);
        this.context = context;
        this.callback = callback;
        this.includeMismatch = includeMismatch;
        this.emptyDateText = emptyDateText;
    }

    public static final DiffCallback DIFF_CALLBACK = new DiffCallback(1);

    @Override
    public final m0_2 d(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View inflate = layoutInflater.inflate(R.layout.item_media, parent, false);
        CheckBox checkBox = (CheckBox) com.bumptech.glide.e_2.j(inflate, R.id.checkBox);
        if (checkBox == null) {
            int id = R.id.checkBox;
            throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
        } else {
            ConstraintLayout root = (ConstraintLayout) inflate;
            Guideline guideline = (Guideline) com.bumptech.glide.e_2.j(inflate, R.id.guideline);
            if (guideline == null) {
                int id = R.id.guideline;
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
            }
            ImageView thumbnail = (ImageView) com.bumptech.glide.e_2.j(inflate, R.id.thumbnail);
            if (thumbnail == null) {
                int id = R.id.thumbnail;
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
            }
            TextView durationText = (TextView) com.bumptech.glide.e_2.j(inflate, R.id.durationText);
            if (durationText == null) {
                int id = R.id.durationText;
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
            }
            TextView fileDateText = (TextView) com.bumptech.glide.e_2.j(inflate, R.id.fileDateText);
            if (fileDateText == null) {
                int id = R.id.fileDateText;
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
            }
            TextView durationHost = (TextView) com.bumptech.glide.e_2.j(inflate, R.id.durationHost);
            if (durationHost == null) {
                int id = R.id.durationHost;
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
            }
            TextView nameText = (TextView) com.bumptech.glide.e_2.j(inflate, R.id.nameText);
            if (nameText == null) {
                int id = R.id.nameText;
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
            }
            TextView takenText = (TextView) com.bumptech.glide.e_2.j(inflate, R.id.takenText);
            if (takenText == null) {
                int id = R.id.takenText;
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
            }
            TextView takenHost = (TextView) com.bumptech.glide.e_2.j(inflate, R.id.takenHost);
            if (takenHost == null) {
                int id = R.id.takenHost;
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
            }
            return new MediaHolder(new MediaBinding(root, checkBox, root, thumbnail, durationText, fileDateText, durationHost, nameText, takenText, takenHost));
        }
    }

    /**
     * Refreshes only rows that were selected, then clears the allSelected flag.
     */
    public final void clearSelection() {
        l0.e_2 differ = this.d_2;
        int size = differ.f.size();

        for(int i = 0; i < size; ++i) {
            MediaItem item = (MediaItem) differ.f.get(i);
            Long mediaId = item.id;
            Object obj = mediaId;
            SelectionState state = (SelectionState) this.selectionStates.get(obj);
            if (state != null) {
                boolean selected = state.selected;
                if (selected) {
                    state.selected = false;
                    a.d(i, 1);
                }
            }
        }

        this.allSelected = false;
    }
}
