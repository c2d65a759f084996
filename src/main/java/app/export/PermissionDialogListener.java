package app.export;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.Arrays;

import permissions.PermissionManager;

/** OK of the permission explainer: asks for the read permissions, and below API 31 for write access too. */
public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final SettingsFragment settings;

    /** {@code context} is the settings screen's own. */
    public PermissionDialogListener(SettingsFragment settings, Context context) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] permissions = PermissionManager.readPermissions();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            permissions = Arrays.copyOf(permissions, permissions.length + 1);
            permissions[permissions.length - 1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        ActivityCompat.requestPermissions(settings.requireActivity(), permissions, settings.permissionManager.requestCode);
    }
}
