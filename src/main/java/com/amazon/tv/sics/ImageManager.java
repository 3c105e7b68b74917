/*
 * Resolves image URLs and local paths to SICS file identifiers and drives the SICS cache to fetch,
 * prioritise and release those images, telling observers when one becomes available or is evicted.
 * getImageId memoises identifiers per URL and UrlParams, rewriting remote URLs with resize
 * instructions and an MD5-named download path. loadImage records the id in an LRU of loaded
 * images, then queues the request while SICS is not ready, hands resource images to
 * ResourceImageLoader, or attaches an ImageRequest to the SICS image and commits it in a
 * transaction. When the LRU drops an unpinned id, an available image is demoted to downloaded.
 */
package com.amazon.tv.sics;

import android.util.Log;
import android.util.LruCache;

import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.SicsException;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsOperationProgress;
import com.amazon.tv.util.BiKey;
import com.amazon.tv.util.ImageURLHelper;
import com.amazon.tv.util.ResourceImageLoader;
import com.amazon.tv.util.ServiceRequestPriority;
import com.amazon.tv.util.Utils;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.codec.Charsets;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class ImageManager {
    /**
     * 30,000 ms; download timings that started longer ago than this are expired by
     * ImageDataTable.put.
     */
    private static final int DOWNLOAD_METRIC_CUTOFF_MS = (int) TimeUnit.SECONDS.toMillis(30);
    private static ImageManager sGlobalImageManager;
    /**
     * Target height for carousel URLs; collage tiles use half of it.
     */
    private int mCarouselHeight;
    private ImageIdCache mImageIdCache;
    private LoadedImageLruCache mLruCache;
    /**
     * Download filename to identifier, filled whenever loadImage sends a new Available or
     * Downloaded request.
     */
    private Map<String, IFileIdentifier> mPathToIdMap;
    private ResourceImageLoader mResourceImageLoader;
    ISicsCache mSicsCache;
    /**
     * While false, getSicsImage returns null and loadImage queues requests in mPendingRequests
     * instead of touching the cache.
     */
    boolean mSicsReady;
    public ImageDataTable mImageData = new ImageDataTable();
    /**
     * One entry per id; a repeated request overwrites the stored state and priority.
     */
    Map<IFileIdentifier, ImageLoadParams> mPendingRequests = new HashMap();
    /**
     * Keyed by file name; an entry means a resource load is in flight and its callback should
     * still apply the stored params.
     */
    Map<String, ImageLoadParams> mPendingResourceImages = new HashMap();
    PinnedImageList mPinnedImages = new PinnedImageList();
    /**
     * Base for SICS priorities: HIGH requests use its value, MEDIUM one less, anything else 0;
     * with the counter at 7, HIGH gives 7 and MEDIUM 6.
     */
    private AtomicLong mCurrentPriority = new AtomicLong(0);
    private ResourceImageLoader.Callback mResourceImageCallback = new ResourceImageLoader.Callback() {
        @Override
        public final void onLoad(String name) {
            // Acts only on names still pending, so a load that finishes after eviction removed the
            // entry does nothing. The image gets the state and priority loadImage stored for it
            // (HIGH the current counter, MEDIUM one below it, others 0) before the entry is dropped.
            if (ImageManager.this.mPendingResourceImages.containsKey(name)) {
                ImageLoadParams params = ImageManager.this.mPendingResourceImages.get(name);
                // UrlParams.NONE keeps the resource name unprocessed when it is resolved to an
                // identifier.
                ISicsImage image = ImageManager.this.getSicsImage(ImageManager.this.getImageId(name, UrlParams.NONE));
                if (image != null) {
                    long current = ImageManager.this.mCurrentPriority.get();
                    ImageManager.this.setImageRequest(image, params.desiredState, params.priority == ServiceRequestPriority.HIGH
                            ? current : params.priority == ServiceRequestPriority.MEDIUM ? current - 1 : 0L);
                    ImageManager.this.transactImageFromRequest(image, "ImageManager.resourceLoadedCallback");
                }
                // The entry is removed even when SICS returned no image, so that load is never
                // applied later.
                ImageManager.this.mPendingResourceImages.remove(name);
            }
        }
    };
    static final String TAG = ImageManager.class.getSimpleName();
    /**
     * Resize instructions are built once at class load from fixed pixel sizes.
     */
    private static final String BANNER_PROCESSING_INSTRUCTION = ImageURLHelper.getDimensionInstruction(1930, 200, false);
    private static final String TALL_BANNER_PROCESSING_INSTRUCTION = ImageURLHelper.getDimensionInstruction(2048, 380, false);
    private static final String PERSON_PRESENTER_PROCESSING_INSTRUCTION = ImageURLHelper.getDimensionInstruction(219, 351, false);

    /**
     * Observers are held weakly, so collected observers leave the set on their own;
     * downloadStartTime is a millisecond timestamp or -1 while no download is timed; imageId takes
     * the next value of a static counter starting at 0.
     */
    public static final class ImageData {
        private static int sNumImageData = 0;
        public Set<ImageManagerObserver> observers = Collections.newSetFromMap(new WeakHashMap());
        public long downloadStartTime = -1;
        public final int imageId = sNumImageData++;
    }

    /**
     * Mutable so a repeated pending request can update its state and priority in place.
     */
    private static final class ImageLoadParams {
        public SicsImageState desiredState;
        public ServiceRequestPriority priority;

        ImageLoadParams(SicsImageState desiredState, ServiceRequestPriority priority) {
            this.desiredState = desiredState;
            this.priority = priority;
        }
    }

    /**
     * Identifier to ImageData map whose writes also prune it.
     */
    public final class ImageDataTable {
        private Map<IFileIdentifier, ImageData> mMap;
        private int mWriteCount;

        public ImageDataTable() {
            this.mMap = new HashMap();
        }

        public final ImageData get(IFileIdentifier key) {
            return this.mMap.get(key);
        }

        public final void put(IFileIdentifier key, ImageData value) {
            this.mWriteCount++;
            // Every 25 writes, expire stale download timings and drop unused entries
            if (this.mWriteCount == 25) {
                this.mWriteCount = 0;
                Iterator<Map.Entry<IFileIdentifier, ImageData>> it = this.mMap.entrySet().iterator();
                long now = System.nanoTime() / 1000000;
                while (it.hasNext()) {
                    Map.Entry<IFileIdentifier, ImageData> entry = it.next();
                    IFileIdentifier id = entry.getKey();
                    ImageData data = entry.getValue();
                    // A timing started at 1,000 ms is stale once the clock passes 31,000 ms,
                    // because the gap must exceed 30,000.
                    boolean stale = data.downloadStartTime >= 0 && now - data.downloadStartTime > ImageManager.DOWNLOAD_METRIC_CUTOFF_MS;
                    if (stale) {
                        ImageData data2 = ImageManager.this.mImageData.get(id);
                        if (data2 != null) {
                            data2.downloadStartTime = -1L;
                        }
                    }
                    // Entries are removed only when no observer is left and no timing is running.
                    if (data.observers.isEmpty() && data.downloadStartTime < 0) {
                        it.remove();
                    }
                }
            }
            // The new value is stored after the sweep, so the entry being written is never pruned
            // by its own write.
            this.mMap.put(key, value);
        }
    }

    /**
     * Selects the resize or crop instruction getImageId inserts into a remote URL; it is also part
     * of the id cache key, so one URL yields a separate identifier per value.
     */
    public enum UrlParams {
        NONE(0),
        FOR_CAROUSEL(1),
        FOR_CAROUSEL_SCALED(2),
        FOR_CAROUSEL_COLLAGE(3),
        FOR_CAROUSEL_PERSON(4),
        FOR_BACKGROUND(5),
        FOR_BANNER(6),
        FOR_TALL_BANNER(7);

        private final int id;

        UrlParams(int id) {
            this.id = id;
        }
    }

    /**
     * LRU from (URL, UrlParams) to identifier; mTmpKey is overwritten on every lookup, which is
     * why each insert builds a fresh BiKey.
     */
    private final class ImageIdCache {
        LruCache<BiKey<String, UrlParams>, IFileIdentifier> mCache;
        BiKey<String, UrlParams> mTmpKey;
    }

    public static ImageManager getInstance() {
        return sGlobalImageManager;
    }

    /**
     * Returns null for a null id, while SICS is not ready, or when the cache throws, which is only
     * logged.
     */
    public final ISicsImage getSicsImage(IFileIdentifier id) {
        ISicsImage sicsImage = null;
        if (id != null && this.mSicsReady) {
            try {
                sicsImage = this.mSicsCache.get(id);
            } catch (SicsException exc) {
                Log.w(TAG, "Sics exception in ImageManager.getSicsImage", exc);
            }
        }
        return sicsImage;
    }

    /**
     * Returns null for null or empty URLs; on a cache miss, names under the resource image
     * directory and absolute paths become local identifiers, with absolute paths trying the
     * one-argument form before the two-argument one, and any other string is treated as a remote
     * URL rewritten by urlParams.
     */
    public final IFileIdentifier getImageId(String imageUrl, UrlParams urlParams) {
        IFileIdentifier id;
        ImageIdCache imageIdCache = this.mImageIdCache;
        if (imageUrl != null && !imageUrl.isEmpty()) {
            imageIdCache.mTmpKey.mKey1 = imageUrl;
            imageIdCache.mTmpKey.mKey2 = urlParams;
            imageIdCache.mTmpKey.mHashCode = -1;
            IFileIdentifier cachedId = imageIdCache.mCache.get(imageIdCache.mTmpKey);
            if (cachedId == null) {
                if (imageUrl.startsWith(this.mResourceImageLoader.mResourceImageDir)) {
                    id = FileIdentifiers.valueOf(imageUrl, 0L);
                } else if (imageUrl.startsWith("/")) {
                    id = FileIdentifiers.valueOf(imageUrl);
                    if (id == null) {
                        id = FileIdentifiers.valueOf(imageUrl, 0L);
                    }
                } else {
                    String processedUrl;
                    switch (urlParams) {
                        case FOR_CAROUSEL_COLLAGE:
                            // With a carousel height of 300, a collage tile asks for height 150.
                            processedUrl = ImageURLHelper.insertDimensionsForHeight(imageUrl, this.mCarouselHeight / 2);
                            break;
                        case FOR_CAROUSEL:
                            processedUrl = ImageURLHelper.insertDimensionsForHeight(imageUrl, this.mCarouselHeight);
                            break;
                        // Scaled carousel images request the same full height as FOR_CAROUSEL.
                        case FOR_CAROUSEL_SCALED:
                            processedUrl = ImageURLHelper.insertDimensionsForHeight(imageUrl, this.mCarouselHeight);
                            break;
                        case FOR_CAROUSEL_PERSON:
                            processedUrl = ImageURLHelper.insertProcessingInstruction(imageUrl, ImageManager.PERSON_PRESENTER_PROCESSING_INSTRUCTION);
                            break;
                        case FOR_BACKGROUND:
                            processedUrl = ImageURLHelper.insertProcessingInstruction(imageUrl, "UX1600_UY1100_CR0,0,1600,900_SR960,540_");
                            break;
                        case FOR_BANNER:
                            processedUrl = ImageURLHelper.insertProcessingInstruction(imageUrl, ImageManager.BANNER_PROCESSING_INSTRUCTION);
                            break;
                        case FOR_TALL_BANNER:
                            processedUrl = ImageURLHelper.insertProcessingInstruction(imageUrl, ImageManager.TALL_BANNER_PROCESSING_INSTRUCTION);
                            break;
                        default:
                            processedUrl = imageUrl;
                            break;
                    }
                    // Download path: cache dir + MD5 hex of the URL + the URL's suffix
                    String dlCacheDir = this.mSicsCache.getConfig().getDlCacheDir().getPath();
                    byte[] urlBytes = processedUrl != null ? processedUrl.getBytes(Charsets.UTF_8) : null;
                    char[] hash = Hex.encodeHex(DigestUtils.getDigest("MD5").digest(urlBytes));
                    String suffix = Utils.getSuffix(processedUrl);
                    // The 32 reserves room for the MD5 digest in hex, two characters for each of
                    // its 16 bytes.
                    StringBuilder pathBuilder = new StringBuilder(dlCacheDir.length() + File.separator.length() + 32 + suffix.length());
                    pathBuilder.append(dlCacheDir).append(File.separator).append(hash).append(suffix);
                    id = FileIdentifiers.valueOf(processedUrl, pathBuilder.toString(), 0L);
                }
                // Cached under the original URL and params, not the processed URL.
                imageIdCache.mCache.put(new BiKey<>(imageUrl, urlParams), id);
                cachedId = id;
            }
            return cachedId;
        }
        return null;
    }

    /**
     * Does nothing when no ImageData exists for the id.
     */
    private void refreshImageDisplay(IFileIdentifier id) {
        ImageData data = this.mImageData.get(id);
        if (data != null) {
            for (ImageManagerObserver observer : data.observers) {
                observer.refreshImageDisplay();
            }
        }
    }

    /**
     * Requests the image fully available at HIGH priority; with these fixed values an id already
     * in the LRU only refreshes its observers, while a new id is mapped by download filename and
     * then queued, passed to the resource loader, or sent to SICS.
     */
    public final void loadImage(IFileIdentifier id) {
        SicsImageState desiredState = SicsImageState.Available;
        ServiceRequestPriority priority = ServiceRequestPriority.HIGH;
        if (id != null) {
            // LruCache.put returns the previous value, so non-null means the id was already
            // loaded; the put also marks it most recently used.
            if (desiredState == SicsImageState.Available && this.mLruCache.put(id, Boolean.TRUE) != null) {
                refreshImageDisplay(id);
            } else {
                if (desiredState == SicsImageState.Available || desiredState == SicsImageState.Downloaded) {
                    this.mPathToIdMap.put(id.getDlFilename(), id);
                }
                if (!this.mSicsReady) {
                    ImageLoadParams loadParams = this.mPendingRequests.get(id);
                    if (loadParams == null) {
                        this.mPendingRequests.put(id, new ImageLoadParams(desiredState, priority));
                    } else {
                        loadParams.desiredState = desiredState;
                        loadParams.priority = priority;
                    }
                } else {
                    // A null image here means nothing is requested below, although the id stays in
                    // the LRU.
                    ISicsImage sicsImage = getSicsImage(id);
                    String filename = id.getFilename();
                    ResourceImageLoader.State loaderState = this.mResourceImageLoader.getImageState(filename);
                    // UNREGISTERED and READY go on to SICS; REGISTERED starts one resource load
                    // per file name, and later calls only update its params; any other loader
                    // state does nothing here.
                    if (loaderState != ResourceImageLoader.State.UNREGISTERED && loaderState != ResourceImageLoader.State.READY) {
                        if (loaderState == ResourceImageLoader.State.REGISTERED) {
                            ImageLoadParams loadParams = this.mPendingResourceImages.get(filename);
                            if (loadParams == null) {
                                this.mPendingResourceImages.put(filename, new ImageLoadParams(desiredState, priority));
                                this.mResourceImageLoader.load(filename, this.mResourceImageCallback);
                            } else {
                                loadParams.desiredState = desiredState;
                                loadParams.priority = priority;
                            }
                        }
                    } else if (sicsImage != null) {
                        ImageData imageData = this.mImageData.get(id);
                        // A download is timed only for a remote image that is still NotLoaded, at
                        // HIGH priority, with no timing already running for it.
                        if (sicsImage.getImageState(SicsOperationProgress.Current) == SicsImageState.NotLoaded && (desiredState == SicsImageState.Downloaded || desiredState == SicsImageState.Available)) {
                            boolean isLocalFile = filename.startsWith("/");
                            boolean takeMetrics = !(isLocalFile || priority != ServiceRequestPriority.HIGH || (imageData != null && imageData.downloadStartTime >= 0));
                            if (takeMetrics) {
                                ImageData imageData2 = this.mImageData.get(id);
                                if (imageData2 == null) {
                                    imageData2 = new ImageData();
                                    this.mImageData.put(id, imageData2);
                                }
                                // Milliseconds from the monotonic clock, the same unit the sweep
                                // in ImageDataTable.put compares against.
                                imageData2.downloadStartTime = System.nanoTime() / 1000000;
                            }
                        }
                        long sicsPriority = 0;
                        switch (priority) {
                            case HIGH:
                                sicsPriority = this.mCurrentPriority.get();
                                break;
                            case MEDIUM:
                                sicsPriority = this.mCurrentPriority.get() - 1;
                                break;
                        }
                        setImageRequest(sicsImage, desiredState, sicsPriority);
                        transactImageFromRequest(sicsImage, "ImageManager.requestImage");
                    }
                }
            }
        }
    }

    /**
     * The request travels as the image's user object, which transactImageFromRequest reads back,
     * so this must run first.
     */
    final void setImageRequest(ISicsImage image, SicsImageState desiredState, long priority) {
        ImageRequest request = new ImageRequest(priority, desiredState);
        image.setUserObject(request);
    }

    /**
     * Applies the stored priority and state inside one SICS transaction; after commit, Downloaded
     * or NotLoaded tells each observer the image was evicted, Available refreshes them, and any
     * other state notifies no one. A SicsException is logged, not rethrown.
     */
    final void transactImageFromRequest(ISicsImage image, String operationName) {
        try {
            this.mSicsCache.startTransaction(operationName);
            IFileIdentifier id = image.getFileIdentifier();
            ImageRequest request = (ImageRequest) image.getUserObject();
            image.requestPriority(request.mPriority);
            image.requestImageState(request.mState);
            this.mSicsCache.commitTransaction();
            switch (request.mState) {
                case Downloaded:
                case NotLoaded:
                    ImageData data = this.mImageData.get(id);
                    getSicsImage(id);
                    if (data != null && !data.observers.isEmpty()) {
                        // Observers are called from a copy so they can leave the set during
                        // onImageEvicted.
                        ArrayList<ImageManagerObserver> observersToUnload = new ArrayList<>(data.observers);
                        for (ImageManagerObserver observer : observersToUnload) {
                            observer.onImageEvicted();
                        }
                    }
                    break;
                case Available:
                    refreshImageDisplay(id);
                    break;
            }
        } catch (SicsException exc) {
            Log.w(TAG, "Sics exception in transactImageFromRequest", exc);
        }
    }

    private final class ImageRequest {
        final long mPriority;
        final SicsImageState mState;
        private int mRetryCount = 0;

        public ImageRequest(long priority, SicsImageState state) {
            this.mPriority = priority;
            this.mState = state;
        }
    }

    private final class PinnedImageList {
        private ArrayDeque<PinnedData> mPinnedData = new ArrayDeque<>();

        private final class PinnedData {
            public IFileIdentifier id;
            public int refCount;

            private PinnedData() {
            }

            /**
             * Equality uses only the identifier; refCount is ignored.
             */
            @Override
            public final boolean equals(Object o) {
                if (o == this) {
                    return true;
                }
                if (o == null || getClass() != o.getClass()) {
                    return false;
                }
                PinnedData otherEntry = (PinnedData) o;
                if (this.id == null) {
                    return otherEntry.id == null;
                }
                return this.id.equals(otherEntry.id);
            }

            @Override
            public final String toString() {
                return this.refCount + " references to " + this.id;
            }
        }

        /**
         * Scans the deque linearly, matching entries by identifier.
         */
        public final boolean isPinned(IFileIdentifier image) {
            Iterator<PinnedData> it = this.mPinnedData.iterator();
            PinnedData data = null;
            while (true) {
                if (it.hasNext()) {
                    PinnedData search = it.next();
                    if (search.id.equals(image)) {
                        data = search;
                        break;
                    }
                } else {
                    break;
                }
            }
            return data != null;
        }
    }

    /**
     * Tracks identifiers whose images should stay in memory; entryRemoved reacts to evictions and
     * removals but not to replacements.
     */
    private final class LoadedImageLruCache extends LruCache<IFileIdentifier, Boolean> {
        protected LoadedImageLruCache() {
            super(0);
        }

        @Override
        protected final void entryRemoved(boolean evicted, IFileIdentifier image, Boolean oldValue, Boolean newValue) {
            // newValue is null on eviction or removal and non-null when put replaces an entry,
            // which is ignored here.
            if (newValue == null && !ImageManager.this.mPinnedImages.isPinned(image)) {
                ImageManager manager = ImageManager.this;
                if (image != null && !manager.mPinnedImages.isPinned(image)) {
                    if (!manager.mSicsReady) {
                        // Before SICS is ready the queued request is simply dropped.
                        manager.mPendingRequests.remove(image);
                    } else {
                        ISicsImage sicsImage = manager.getSicsImage(image);
                        String filename = image.getFilename();
                        if (manager.mPendingResourceImages.containsKey(filename)) {
                            // Removing the pending entry makes the resource callback ignore the
                            // load when it finishes.
                            manager.mPendingResourceImages.remove(filename);
                        } else if (sicsImage != null && sicsImage.getImageState(SicsOperationProgress.Current) == SicsImageState.Available) {
                            // Evicted from memory: keep only the downloaded file
                            manager.setImageRequest(sicsImage, SicsImageState.Downloaded, 0L);
                            // Requesting Downloaded makes transactImageFromRequest call
                            // onImageEvicted on the image's observers.
                            manager.transactImageFromRequest(sicsImage, "ImageManager.releaseImage");
                        }
                    }
                }
            }
        }
    }
}
