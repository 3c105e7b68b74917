package amazon.speech.util;

import android.util.Log;

/**
 * Helper class wrapping loading native library
 */
public class NativeLibHelper {

    private static final String TAG = DebugUtil.getTag(DebugUtil.Module.UTL, NativeLibHelper.class);

    /**
     * Attempt to load the native library libName.so. If the loading fails libName.AMAZON.so will be attempted
     *
     * @param libName the name of the library to be loaded
     */
    public static void loadLibrary(String libName) {
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e) {
            Log.d(TAG, "Failed to load " + libName, e);
            // If the fallback also fails, its UnsatisfiedLinkError reaches the caller. The first
            // error is only logged.
            System.loadLibrary(libName + ".AMAZON");

            Log.d(TAG, "Loaded fallback native lib: " + libName + ".AMAZON");
        }
    }
}
