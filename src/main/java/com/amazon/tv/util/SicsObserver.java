/*
 * Watches one image identifier through the image manager and drives the abstract showImage and
 * hideImage from that image's state. observeImageState switches which identifier is watched and
 * adds this object to the manager's per-image observer set. deregisterImageObservation undoes
 * that, and both then refresh the display. mLastShownImage remembers what showImage last succeeded
 * for, so repeated refreshes do not show the same image twice until a hide clears it.
 */
package com.amazon.tv.util;

import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsOperationProgress;
import com.amazon.tv.sics.ImageManager;
import com.amazon.tv.sics.ImageManagerObserver;

public abstract class SicsObserver implements ImageManagerObserver {
  private final String TAG = SicsObserver.class.getSimpleName();

  protected final ImageManager mImageManager;

  private IFileIdentifier mObservingImage;

  private IFileIdentifier mLastShownImage;

  public abstract boolean showImage();

  public abstract void hideImage();

  public SicsObserver(ImageManager imageManager) {
    mImageManager = imageManager;
  }

  public final ISicsImage getObservingImage() {
    return mImageManager.getSicsImage(mObservingImage);
  }

  public final void observeImageState(IFileIdentifier image) {
    // Observing the same identifier again skips re-registration but still refreshes.
    if (!sameImageId(mObservingImage, image)) {
      if (mObservingImage != null) {
        deregisterImageObservation();
      }

      mObservingImage = image;

      if (mObservingImage != null) {
        ImageManager.ImageData data = mImageManager.mImageData.get(mObservingImage);
        if (data == null) {
          data = new ImageManager.ImageData();
          mImageManager.mImageData.put(mObservingImage, data);
        }
        data.observers.add(this);
      }
    }

    refreshImageDisplay(true);
  }

  public final void deregisterImageObservation() {
    if (mObservingImage != null) {
      ImageManager.ImageData data = mImageManager.mImageData.get(mObservingImage);
      if (data != null) {
        data.observers.remove(this);
      }
      mObservingImage = null;
    }

    refreshImageDisplay(true);
  }

  @Override
  public final void onImageEvicted() {
    refreshImageDisplay(false);
  }

  @Override
  public final void refreshImageDisplay() {
    refreshImageDisplay(true);
  }

  private void refreshImageDisplay(boolean showIfReady) {
    if (showIfReady) {
      ISicsImage image = mImageManager.getSicsImage(mObservingImage);
      // The image is shown only when its current, pending and requested states are all Available
      // and it is valid; anything else hides it.
      if (image != null
          && image.getImageState(SicsOperationProgress.Current) == SicsImageState.Available
          && image.getImageState(SicsOperationProgress.Pending) == SicsImageState.Available
          && image.getImageState(SicsOperationProgress.Request) == SicsImageState.Available
          && image.isValid()) {
        if (!sameImageId(mLastShownImage, mObservingImage)) {
          // Cleared first so a false return from showImage leaves nothing recorded and the next
          // refresh tries again.
          mLastShownImage = null;
          if (showImage()) {
            mLastShownImage = mObservingImage;
          }
        }
        return;
      }
    }
    hideImage();
    mLastShownImage = null;
  }

  private static boolean sameImageId(IFileIdentifier id1, IFileIdentifier id2) {
    // Two nulls count as the same identifier.
    return id1 == id2 || (id1 != null && id1.equals(id2));
  }
}
