package app.export;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import kotlin.jvm.internal.Intrinsics;
import permissions.PermissionManager;

/** Click handlers for the select-all toggle and read access. */
public final class ClickHandler implements View.OnClickListener {

    public final MetadataFragment fragment;
    public final int kind;

    public ClickHandler(final MetadataFragment fragment, final int kind) {
        super();
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        // kind 0 toggles the select-all state; any other kind reads media or first asks for read
        // permissions.
        switch (kind) {
            case 0 -> {
                final MetadataFragment fragment = this.fragment;
                final Integer checkState = fragment.getViewModel().checkState.getValue();

                // States 1 and 2 both go back to 0; null or any other value goes to 1, so this
                // toggle never sets 2.
                if (checkState != null && checkState == 1) {
                    fragment.getViewModel().setCheckState(0);
                } else if (checkState != null && checkState == 2) {
                    fragment.getViewModel().setCheckState(0);
                } else {
                    fragment.getViewModel().setCheckState(1);
                }
            }
            default -> {
                MetadataFragment metadataFragment = this.fragment;
                boolean hasStorageAccess = metadataFragment.getPermissionManager().hasReadPermissions();

                if (hasStorageAccess) {
                    metadataFragment.readMedia(metadataFragment.requireContext());
                } else {
                    metadataFragment.getPermissionManager();
                    String[] permissions = PermissionManager.readPermissions();
                    // An empty permission array launches nothing, so no read happens on that path.
                    if (permissions.length != 0) {
                        ActivityResultLauncher launcher = metadataFragment.getReadPermissionsThenReadLauncher;
                        if (launcher != null) {
                            launcher.launch(permissions);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("getReadPermissionsThenReadLauncher");
                            // If throwUninitializedPropertyAccessException returns, throw null still ends the branch with
                            // a NullPointerException.
                            throw null;
                        }
                    }
                }
            }
        }
    }
}
