/*
 * Tracks images that come from Android drawable resources and copies each one out to a file path.
 * getImageState reports a path as unregistered, registered or ready from its entry in
 * mRegisteredImages. CopyResourceImageTask decodes the resource off the main thread and writes it
 * to the path. In onPostExecute it marks the entry ready if a file now exists, then notifies and
 * drops the callbacks waiting in mRequests for that path.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.apache.commons.io.IOUtils;

public class ResourceImageLoader {
  private static final String TAG = ResourceImageLoader.class.getSimpleName();

  public final State getImageState(String path) {
    ResourceImageData data = mRegisteredImages.get(path);
    // A missing entry means unregistered; an entry whose copy has not yet produced a file reports
    // registered.
    return data == null ? State.UNREGISTERED : data.ready ? State.READY : State.REGISTERED;
  }

  private Context mContext;

  /** Registered images and their current states. */
  public Map<String, ResourceImageData> mRegisteredImages;

  /** Requests in progress. */
  public Map<String, Set<Callback>> mRequests;

  public Executor mExecutor;

  /** Resource image dir. */
  public String mResourceImageDir;

  public enum State {
    UNREGISTERED,
    REGISTERED,
    READY,
  }

  public interface Callback {
    void onLoad(String path);
  }

  public static final class ResourceImageData {
    public int resourceId;
    public boolean ready;
  }

  public final class CopyResourceImageTask extends AsyncTask<Object, Integer, Object> {
    private final String mPath;
    private final int mResourceId;

    @Override
    protected final Object doInBackground(Object... args) {
      // An existing file skips the copy, so onPostExecute still marks the path ready.
      if (!new File(mPath).isFile()) {
        new File(mResourceImageDir).mkdir();

        Resources res = mContext.getResources();
        OutputStream os = null;
        boolean copySuccess = false;
        try {
          Bitmap bitmap = BitmapFactory.decodeResource(res, mResourceId);
          // Returning here still runs the finally block, which logs a failure and deletes the
          // path.
          if (bitmap == null) return null;
          os = new BufferedOutputStream(new FileOutputStream(mPath));
          int lastDot = mPath.lastIndexOf(".");
          // The text after the last dot picks the format: "a.jpg" or "a.jpeg" gives JPEG, while
          // "a.JPG", "a.webp" or a path with no dot gives PNG.
          String extension = lastDot == -1 ? "" : mPath.substring(lastDot + 1);
          Bitmap.CompressFormat format =
              (extension.equals("jpg") || extension.equals("jpeg"))
                  ? Bitmap.CompressFormat.JPEG
                  : Bitmap.CompressFormat.PNG;
          bitmap.compress(format, 100, os);
          copySuccess = true;
        } catch (IOException e) {
          Log.e(TAG, "Caught Exception copying resource image", e);
        } finally {
          IOUtils.closeQuietly(os);
          // Any exit before copySuccess is set removes a partial file, so onPostExecute finds no
          // file and leaves ready false.
          if (!copySuccess) {
            Log.e(TAG, "Failed to copy resource image.  Deleting");
            new File(mPath).delete();
          }
        }
      }
      return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
      // Expects mPath to be registered and to have a request set; either being absent throws. The
      // path is ready only when the copy left a file there.
      ResourceImageData data = mRegisteredImages.get(mPath);
      data.ready = new File(mPath).isFile();
      // Removing the set means each waiting callback is called once for this copy.
      Set<Callback> callbacks = mRequests.remove(mPath);
      for (Callback callback : callbacks) {
        callback.onLoad(mPath);
      }
    }

    public CopyResourceImageTask(String path, int resourceId) {
      mPath = path;
      mResourceId = resourceId;
    }
  }
}
