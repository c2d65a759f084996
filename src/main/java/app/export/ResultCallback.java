/*
 * Handles three kinds of activity result for an ImageHostFragment, with kind deciding how obj is
 * read. Kind 0 takes an ActivityResult and, on RESULT_OK, launches a WriteRequestTask in the
 * fragment's lifecycle scope. Kind 1 takes a map from permission to grant and calls readMedia only
 * when the grants checked for the running API level are true. Any other kind takes a Boolean write
 * grant and either writes media or shows a toast. An obj whose type does not match its kind fails
 * at the cast.
 */
package app.export;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.Map;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Handles the write request result and the read and write permission grants.
 */
public final class ResultCallback implements ActivityResultCallback {

    /**
     * 0 means a write request result, 1 means read permission grants, and any other value means
     * the write permission grant.
     */
    public final int kind;
    public final ImageHostFragment fragment;

    public ResultCallback(final ImageHostFragment fragment, final int kind) {
        super();
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(final Object obj) {

        switch (kind) {
            case 0 -> {
                ActivityResult result = (ActivityResult) obj;
                // A null result throws here, before any logging.
                Intrinsics.checkNotNullParameter(result, "result");

                Log.d("MDF", "STARTING SEQUENCE");

                // Check if the system returned "RESULT_OK" (-1)
                if (result.getResultCode() == android.app.Activity.RESULT_OK) {

                    Log.d("MDF", "FIRST CONDITION SUCCEEDED");

                    androidx.lifecycle.LifecycleCoroutineScope scope = androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(fragment);
                    kotlinx.coroutines.CoroutineDispatcher dispatcher = kotlinx.coroutines.Dispatchers.getDefault();

                    // WriteRequestTask runs on the IO dispatcher.
                    BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new WriteRequestTask(fragment, null));

                } else {
                    // Any other result code, such as a cancellation, is only logged; nothing is
                    // retried.
                    Log.e("MDF", "writeRequestLauncher request failed.");
                }
            }
            case 1 -> {
                Context context;
                Map permissions = (Map) obj;
                Intrinsics.checkNotNullParameter(permissions, "permissions");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // Android 14+ (API 34)
                    Boolean isVisualSelected = (Boolean) permissions.get(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
                    // A missing key counts as denied, as in the other branches.
                    boolean hasPartialAccess = isVisualSelected != null ? isVisualSelected : false;

                    // On API 34 and up, only the user-selected visual grant decides; other entries
                    // in the map are not checked here.
                    if (hasPartialAccess) {
                        // Proceed to load whatever the user selected
                        fragment.readMedia(fragment.requireContext());
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Android 13 (API 33)
                    Boolean readImagesGranted = (Boolean) permissions.get(Manifest.permission.READ_MEDIA_IMAGES);
                    boolean isReadImagesGranted = readImagesGranted != null ? readImagesGranted : false;

                    Boolean readVideosGranted = (Boolean) permissions.get(Manifest.permission.READ_MEDIA_VIDEO);
                    boolean isReadVideosGranted = readVideosGranted != null ? readVideosGranted : false;

                    Boolean readAudiosGranted = (Boolean) permissions.get(Manifest.permission.READ_MEDIA_AUDIO);
                    boolean isReadAudiosGranted = readAudiosGranted != null ? readAudiosGranted : false;

                    // All three media grants must be true; for example, images and video granted
                    // but audio denied reads nothing and shows no message.
                    if (isReadImagesGranted && isReadVideosGranted && isReadAudiosGranted) {
                        context = fragment.requireContext();
                        fragment.readMedia(context);
                    }
                } else {
                    // Android 12 and lower
                    Boolean readExternalStorageGranted = (Boolean) permissions.get(Manifest.permission.READ_EXTERNAL_STORAGE);

                    // Below API 33, only READ_EXTERNAL_STORAGE is checked.
                    boolean isReadExternalStorageGranted = readExternalStorageGranted != null ? readExternalStorageGranted : false;

                    if (isReadExternalStorageGranted) {
                        context = fragment.requireContext();
                        fragment.readMedia(context);
                    }
                }
            }
            default -> {
                Context context;
                // This receives the Boolean from the write permission request
                Boolean isGranted = (Boolean) obj;
                // A null Boolean throws here, before the unboxing in the if below.
                Intrinsics.checkNotNullParameter(isGranted, "granted");

                // The context is taken before branching because both the write and the toast use
                // it.
                context = fragment.requireContext();

                if (isGranted) {
                    // Permission granted: proceed with the file action
                    fragment.writeMedia(context);
                } else {
                    // Permission denied: inform the user
                    android.widget.Toast.makeText(context, "Cannot modify images without write permission", android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
