package app.export;

import android.view.View;

/** Click handlers for the mode toggle and read access. */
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
        // kind 0 toggles the view model mode; any other kind reads media or first asks for read
        // permissions.
        switch (kind) {
            case 0 -> {
            final MetadataFragment fragment = this.fragment;
                final Integer themeOrdinal = (Integer) fragment.getViewModel().mode.getValue();

                // Modes 1 and 2 both go back to 0; null or any other value goes to 1, so this
                // toggle never sets 2.
                if (themeOrdinal != null && themeOrdinal == 1) {
                    fragment.getViewModel().setMode(0);
                } else if (themeOrdinal != null && themeOrdinal == 2) {
                    fragment.getViewModel().setMode(0);
                } else {
                    fragment.getViewModel().setMode(1);
                }
            }
            default -> {
                MetadataFragment metadataFragment = this.fragment;
                boolean hasStorageAccess = metadataFragment.getStorageAccess().hasReadAccess();

                if (hasStorageAccess) {
                    metadataFragment.readMedia(metadataFragment.requireContext());
                } else {
                    metadataFragment.getStorageAccess();
                    String[] permissions = access.StoragePermissions.readPermissions();
                    // An empty permission array launches nothing, so no read happens on that path.
                    if (permissions.length != 0) {
                        launchers.ResultLauncher launcher = metadataFragment.getReadPermissionsThenReadLauncher;
                        if (launcher != null) {
                            launcher.launch(permissions);
                        } else {
                            checks.NullChecks.throwUninitialized("getReadPermissionsThenReadLauncher");
                            // If throwUninitialized returns, throw null still ends the branch with
                            // a NullPointerException.
                            throw null;
                        }
                    }
                }
            }
        }
    }
}
