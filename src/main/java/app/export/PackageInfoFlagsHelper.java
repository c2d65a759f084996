package app.export;

import android.content.pm.PackageManager;

/** The flags of getPackageInfo's API 33 overload. */
public final class PackageInfoFlagsHelper {
    private PackageInfoFlagsHelper() {
    }

    public static PackageManager.PackageInfoFlags flags() {
        return PackageManager.PackageInfoFlags.of(0);
    }
}
