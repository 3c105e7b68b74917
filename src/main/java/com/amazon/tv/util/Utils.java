/*
 * Static helpers for the UI library: a log check on tags cut to 23 characters, clamping to 0 to
 * 255, bounded waits on futures, image identifiers for cover items, short runtime strings, file
 * suffixes and a user-build test.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.amazon.sics.IFileIdentifier;
import com.amazon.tv.UnhandledException;
import com.amazon.tv.carousel.CoverItemProvider;
import com.amazon.tv.sics.ImageManager;
import com.amazon.tv.uilibrary.R;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

/**
 * This class contains static util methods.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    private static final Pattern ANY_BUT_DIGITS = Pattern.compile("[^\\d]+");

    private static final String[] sTypeToString = new String[5];

    static {
        sTypeToString[0] = "NULL";
        sTypeToString[1] = "INTEGER";
        sTypeToString[2] = "FLOAT";
        sTypeToString[3] = "STRING";
        sTypeToString[4] = "BLOB";
    }

    public static boolean isSafeLoggable(String tag, int level) {
        // Tags of 23 or more characters are checked under their first 23 characters.
        return Log.isLoggable(tag.length() >= 23 ? tag.substring(0, 23) : tag, level);
    }

    public static int clamp(int val) {
        // For example, -5 gives 0, 300 gives 255 and 128 is returned as is.
        if (val < 0) {
            return 0;
        } else if (val > 255) {
            return 255;
        } else {
            return val;
        }
    }

    /**
     * Get data from a future, reporting errors as unhandled exceptions.
     *
     * @return null if exception occurs.
     */
    public static Object getFromFuture(Future<?> future) {
        try {
            // Interruption, failure inside the task and the five-second timeout are each reported
            // and then yield null, so a null result cannot be told apart from a task that returned
            // null.
            return future.get(5000, TimeUnit.MILLISECONDS); //Hard coded 5 second timeout
        } catch (InterruptedException e) {
            UnhandledException.onException(TAG, e);
        } catch (ExecutionException e) {
            UnhandledException.onException(TAG, e);
        } catch (TimeoutException e) {
            UnhandledException.onException(TAG, e);
        }

        return null;
    }

    /**
     * @return The {@link IFileIdentifier} or null
     */
    public static IFileIdentifier getFileIdentifier(final CoverItemProvider<?> item,
                                                    final ImageManager.UrlParams urlParams) {
        // A cached file id wins; otherwise one is built from the image URL, and a null item or a
        // null or empty URL gives null.
        IFileIdentifier imageId = item != null ? item.getCachedFileId() : null;
        if (imageId == null) {
            String url = null;
            if (item != null) {
                url = item.getImageUrl();
            }
            if (url != null && url.isEmpty()) {
                url = null;
            }

            if (url != null) {
                imageId = ImageManager.getInstance().getImageId(url, urlParams);
            }
        }

        return imageId;
    }

    public static boolean getDurationString(final StringBuilder text, final int duration,
                                            final Context context) {
        // The duration is taken in minutes; zero or negative returns false and leaves text
        // untouched.
        int remainingTime = duration * 60; //Convert to seconds
        if (remainingTime <= 0) {
            return false;
        }

        // For example, 135 gives 8100 seconds, then 135 minutes, 2 hours and 15 minutes, producing
        // "2", the short hour label, the separator, "15" and the short minute label.
        int durationMinutes = remainingTime / 60;
        int durationHours = durationMinutes / 60;
        durationMinutes %= 60;

        // hours
        if (durationHours > 0) {
            text.append(durationHours);
            text.append(context.getString(R.string.runtime_value_hour_short));
        }

        // minutes
        if (durationMinutes > 0 || durationHours > 0) {
            // Minutes are written whenever hours are, so 120 ends in "0" plus the short minute
            // label, and the separator also follows any text the caller already put in the
            // builder.
            if (text.length() > 0) {
                text.append(context.getString(R.string.runtime_value_whitespace));
            }
            text.append(durationMinutes);
            text.append(context.getString(R.string.runtime_value_min_short));
        }

        return true;
    }

    public static String getSuffix(String filePath) {
        String fileSuffix = "";
        int lastSlash = filePath.lastIndexOf('/');
        int lastPeriod = filePath.lastIndexOf('.');

        // A suffix needs a slash before the last dot: "/a/b.jpeg" gives ".jpeg", "/a/b.tiff2" is
        // cut to ".tiff", and "b.png" or "/a.b/c" gives "".
        if (lastPeriod != -1 && lastSlash != -1 && lastSlash < lastPeriod) {
            // Substring the suffix up to a maximum of 5 characters
            int suffixLength = Math.min(filePath.length() - lastPeriod, 5);
            fileSuffix = filePath.substring(lastPeriod, lastPeriod + suffixLength);
        }

        return fileSuffix;
    }

    public static boolean isUserBuild() {
        // True only when the build type is exactly "user".
        return Build.TYPE.equals("user");
    }

}
