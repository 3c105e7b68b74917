package com.amazon.tv.sceneflow.repository;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.io.FileUtils;

/**
 * Process-wide store for scene resources: files live in a private app directory, and the active
 * version is kept in a shared preference.
 */
public final class SceneFlowRepository {
    public static SceneFlowRepository sInstance;
    public final Context mContext;
    /**
     * The root directory for the repository
     */
    public final File mRootPath;
    /**
     * The name of the shared preferences where we store the active version of a resource under the 'CURRENT' key.
     * This is used to check for updates.
     */
    public final String mSharedPreferencesName;
    private final ReentrantReadWriteLock mReentrantReadWriteLock = new ReentrantReadWriteLock();

    public SceneFlowRepository(Context context) {
        mContext = context;
        mRootPath = context.getDir("scene_repository", Context.MODE_PRIVATE);
        mSharedPreferencesName = SceneFlowRepository.class.getSimpleName();
        // getDir creates the directory when it is missing, so this only rejects a path that exists
        // but is not a writable directory.
        if (!mRootPath.isDirectory() || !mRootPath.canWrite()) {
            throw new IllegalArgumentException(
                    String.format("%s is not writable or is not a directory", mRootPath));
        }
        // Every new instance starts empty, so getActiveFile returns null until something stores a
        // 'CURRENT' value again.
        clearRepository();
    }

    /**
     * Returns the shared repository, creating it with the given context on first use.
     */
    public static synchronized SceneFlowRepository getInstance(Context context) {
        // Once the instance exists, the context given on later calls is ignored.
        if (sInstance == null) {
            sInstance = new SceneFlowRepository(context);
        }
        return sInstance;
    }

    /**
     * Returns the version currently stored under the 'CURRENT' key, or null if there is none.
     */
    public synchronized String getActiveFile() {
        return mContext.getSharedPreferences(mSharedPreferencesName, Context.MODE_PRIVATE).getString("CURRENT", null);
    }

    /**
     * Opens the given raw resource of the repository's context.
     */
    public synchronized InputStream openRawResource(int resourceId) {
        return mContext.getResources().openRawResource(resourceId);
    }

    /**
     * Wipe everything inside our directory as well as what is stored in the shared preference keys
     */
    public final void clearRepository() {
        final File[] children = mRootPath.listFiles();
        for (final File child : children) {
            FileUtils.deleteQuietly(child);
        }
        // commit() writes synchronously, so the cleared preference is visible before the
        // constructor returns.
        mContext.getSharedPreferences(mSharedPreferencesName, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
