/*
 * Runs one of four click actions chosen by the kind given at construction, casting data and target
 * to what that kind expects. Kind 0 and the default branch write media from a MetadataFragment or
 * an ImageHostFragment2, first asking for write permission below API 31. Kind 1 adds the typed
 * custom format to a SettingsFragment's list, adapter and stored preference set. Kind 2 shows a
 * help dialog. Callers of the three-argument constructor must pass objects whose types match their
 * kind, or the casts fail with ClassCastException.
 */
package app.export;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

import adapters.FormatAdapter;
import config.UserPreferences;
import dialog.DialogButtonListener;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import preferences.Preference;
import preferences.StringSetPreference;

/** Click handlers for write access, custom formats and the help dialog. */
public final class ButtonClickHandler implements View.OnClickListener {

    /**
     * Its type depends on kind: a fragment for kind 0 and the default branch, the dialog view for
     * kind 1, and the message string for kind 2.
     */
    public final Object data;
    /**
     * A Context for kinds 0, 2 and the default branch, and the SettingsFragment for kind 1.
     */
    public final Object target;
    /**
     * Picks the branch in onClick; every value other than 0, 1 and 2 goes to the
     * ImageHostFragment2 branch.
     */
    public final int kind;

    public ButtonClickHandler(final Object data, final Object target, final int kind) {
        super();
        this.kind = kind;
        this.data = data;
        this.target = target;
    }

    /**
     * Shortcut for the help dialog: kind is fixed at 2, so onClick reads target as the Context and
     * data as the message.
     */
    public ButtonClickHandler(final Context context, final String message) {
        super();
        this.kind = 2;
        this.target = context;
        this.data = message;
    }

    @Override
    public final void onClick(final View view) {
        switch (kind) {
            case 0 -> {
                MetadataFragment fragment = (MetadataFragment) data;
                Context context = (Context) target;

                // Check version first
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) { // 31
                    // Below API 31 the write needs a runtime grant; on API 31 and up the else
                    // branch writes without any check here.
                    boolean isGranted = fragment.getPermissionManager().hasWritePermission();

                    if (isGranted) {
                        fragment.writeMedia(context);
                    } else {
                        // Without the grant this branch does not write; it only launches a request
                        // for WRITE_EXTERNAL_STORAGE.
                        ActivityResultLauncher launcher = fragment.getWritePermissionThenWriteLauncher;
                        if (launcher != null) {
                            launcher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        } else {
                            // A null launcher means the property was read before it was assigned;
                            // the helper throws, and throw null keeps the branch from falling
                            // through.
                            Intrinsics.throwUninitializedPropertyAccessException("getWritePermissionThenWriteLauncher");
                            throw null;
                        }
                    }
                } else {
                    fragment.writeMedia(context);
                }
            }
            case 1 -> {
                View dialogView = (View) data;
                SettingsFragment fragment = (SettingsFragment) target;

                // Find the view inside the dialog
                TextInputEditText etCustomFormat = dialogView.findViewById(R.id.etCustomFormat);
                // An empty field yields an empty string, which goes through the same duplicate
                // test as any other text.
                String customFormat = String.valueOf(etCustomFormat.getText());

                // Add format to the list if not already present
                if (fragment.formatList == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("formatList");
                    throw null;
                }

                // A duplicate is skipped entirely, with no adapter notification and no store
                // write, but the field is still cleared below.
                if (!fragment.formatList.contains(customFormat)) {
                    fragment.formatList.add(customFormat);
                    FormatAdapter adapter = fragment.formatAdapter;
                    if (adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("formatAdapter");
                        throw null;
                    }
                    // The new entry is the last element, so a list that grew from 3 to 4 items
                    // reports one insertion at position 3.
                    adapter.notifyItemRangeInserted(fragment.formatList.size() - 1, 1);

                    // Persist format to preferences
                    UserPreferences prefs = fragment.userPreferences;
                    if (prefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("userPreferences");
                        throw null;
                    }

                    // The full list, not only the new entry, is converted with toSet and passed to
                    // the preference store.
                    Preference store = (StringSetPreference) prefs.formats;
                    if (fragment.formatList == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("formatList");
                        throw null;
                    }
                    store.set(CollectionsKt.toSet(fragment.formatList));
                }

                // Clear format field
                etCustomFormat.setText(null);
            }
            case 2 -> {
                Context context = (Context) target;
                String message = (String) data;
                // The dialog has a single positive OK button, whose listener is a
                // DialogButtonListener built with kind 2.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                builder.setTitle("Help");
                builder.setMessage(message);
                DialogButtonListener listener = new DialogButtonListener(2);
                builder.setPositiveButton("OK", listener);
                builder.create().show();
            }
            default -> {
                // Follows the same permission flow as kind 0, but on an ImageHostFragment2.
                ImageHostFragment2 fragment = (ImageHostFragment2) data;
                Context context = (Context) target;

                // Check version first
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) { // 31
                    boolean isGranted = fragment.getPermissionManager().hasWritePermission();

                    if (isGranted) {
                        fragment.writeMedia(context);
                    } else {
                        ActivityResultLauncher launcher = fragment.getWritePermissionThenWriteLauncher;
                        if (launcher != null) {
                            launcher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("getWritePermissionThenWriteLauncher");
                            throw null;
                        }
                    }
                } else {
                    fragment.writeMedia(context);
                }
            }
        }
    }
}
