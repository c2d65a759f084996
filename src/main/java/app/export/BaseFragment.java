package app.export;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.model.MediaItem;

/**
 * The view model of a media screen (despite its name): it keeps the list, the selection, the select-all
 * state and the chosen format while the screen's view is recreated.
 */
public class BaseFragment extends ViewModel {
    /** The select-all box: 0 unchecked, 1 checked, 2 indeterminate; null until first set. */
    public final MutableLiveData<Integer> checkState = new MutableLiveData<>();
    public final ArrayList<MediaItem> items = new ArrayList<>();
    /** Media id to selected, saved when the view goes away. */
    public final LinkedHashMap<Long, Boolean> selection = new LinkedHashMap<>();
    /** The format, or the media-store date, chosen in the screen's drop-down. */
    public final MutableLiveData<String> format = new MutableLiveData<>();

    public final void setCheckState(int state) {
        checkState.setValue(state);
    }
}
