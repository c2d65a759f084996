package permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/** Which storage permissions the app holds, and which it asks for to read media at this API level. */
public final class PermissionManager {
    public final Context context;
    /** The request code for permission requests made outside the activity-result launchers. */
    public final int requestCode;

    public PermissionManager(Context context, int requestCode, boolean unused) {
        this.context = context;
        this.requestCode = requestCode;
    }

    /** The read permissions of this API level, as ResultCallback's permission branches expect them. */
    public static String[] readPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public boolean hasReadPermissions() {
        for (String permission : readPermissions()) {
            if (!granted(permission)) {
                return false;
            }
        }
        return true;
    }

    public boolean hasWritePermission() {
        return granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
