/*
 * Click handler for an ImageHostFragment2. Kind 0 cycles the ViewModel's check state. Any other
 * kind reads media at once when read permission is held, and otherwise launches the fragment's
 * permission request.
 */
package app.export;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import kotlin.jvm.internal.Intrinsics;
import permissions.PermissionManager;

public final class ToggleOrRequestClickListener implements View.OnClickListener {
    public final int kind;
    public final ImageHostFragment2 owner;

    public ToggleOrRequestClickListener(ImageHostFragment2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                ImageHostFragment2 fragment = this.owner;
                Integer checkState = fragment.getViewModel().checkState.getValue();
                // Checked (1) and indeterminate (2) both go to unchecked (0). Null or unchecked
                // goes to checked (1).
                if (checkState == null || checkState.intValue() != 1) {
                    if (checkState == null || checkState.intValue() != 2) {
                        fragment.getViewModel().setCheckState(1);
                    } else {
                        fragment.getViewModel().setCheckState(0);
                    }
                } else {
                    fragment.getViewModel().setCheckState(0);
                }
                return;
            }
            default: {
                ImageHostFragment2 fragment = this.owner;
                // The fragment's own context is used, so it must still be attached when clicked.
                if (fragment.getPermissionManager().hasReadPermissions()) {
                    fragment.readMedia(fragment.requireContext());
                } else {
                    fragment.getPermissionManager();
                    String[] permissions = PermissionManager.readPermissions();
                    // With no permissions to ask for, the click does nothing.
                    if (permissions.length != 0) {
                        ActivityResultLauncher launcher = fragment.getReadPermissionsThenReadLauncher;
                        if (launcher == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("getReadPermissionsThenReadLauncher");
                            throw null;
                        }
                        launcher.launch(permissions);
                    }
                }
                return;
            }
        }
    }
}
