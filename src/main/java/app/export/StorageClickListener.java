/*
 * Click handler for a MediaDateFixFragment's read and write buttons. Each click either runs the
 * fragment's readMedia or writeMedia with the stored context, or first asks for the missing
 * permission through one of the fragment's result launchers. Which of these happens depends on the
 * kind and, for writes, on the API level.
 */
package app.export;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import kotlin.jvm.internal.Intrinsics;
import permissions.PermissionManager;

public final class StorageClickListener implements View.OnClickListener {
    public final Context context;
    public final MediaDateFixFragment owner;
    /**
     * 0 handles the read button; any other value handles the write button.
     */
    public final int kind;

    public StorageClickListener(MediaDateFixFragment mediaDateFixFragment, Context context, int kind) {
        this.kind = kind;
        this.owner = mediaDateFixFragment;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                if (this.owner.getPermissionManager().hasReadPermissions()) {
                    this.owner.readMedia(this.context);
                    break;
                } else {
                    this.owner.getPermissionManager();
                    String[] permissions = PermissionManager.readPermissions();
                    // An empty permission array means nothing is requested and nothing is read on
                    // this click.
                    if (permissions.length != 0) {
                        // The fragment must have registered this launcher before the click.
                        // Otherwise an UninitializedPropertyAccessException is thrown.
                        ActivityResultLauncher launcher = this.owner.getReadPermissionsThenReadLauncher;
                        if (launcher == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("getReadPermissionsThenReadLauncher");
                            throw null;
                        }
                        launcher.launch(permissions);
                    }
                    break;
                }
            default:
                Log.d("MDF", "Go button pressed");
                // Below API 31, writing needs WRITE_EXTERNAL_STORAGE. From 31 on, writeMedia runs
                // with no permission check here.
                if (Build.VERSION.SDK_INT < 31) {
                    if (this.owner.getPermissionManager().hasWritePermission()) {
                        Log.d("MDF", "Write sequence beginning!");
                        this.owner.writeMedia(this.context);
                        break;
                    } else {
                        // The launcher requests the single write permission by name.
                        ActivityResultLauncher writeLauncher = this.owner.getWritePermissionThenWriteLauncher;
                        if (writeLauncher != null) {
                            writeLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
                            break;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("getWritePermissionThenWriteLauncher");
                            throw null;
                        }
                    }
                } else {
                    this.owner.writeMedia(this.context);
                }
        }
    }
}
