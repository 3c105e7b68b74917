/*
 * Serves as the pairing screens' gateway to the speaker-group backend. The constructor queues a
 * device-info initializer on the executor. readyState lazily builds the Retrofit service once an
 * endpoint resolves, and each fetch method queues one worker that is handed this repository and
 * the caller's callback. The resolved endpoint is cached statically in WHAFESEndpointResolver and
 * guarded by its lock, so it is shared across instances, while whafesService and fireTvDeviceInfo
 * belong to each instance. The callback of getFireTVDeviceInfo runs on an executor thread.
 */
package com.amazon.whasettings.pairing.repository;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.amazon.whasettings.featureflag.FeatureFlagManager;
import com.amazon.whasettings.pairing.api.WhafesService;
import com.amazon.whasettings.pairing.model.ClusterMemberModel;
import com.amazon.whasettings.pairing.model.GetGroupsV1Response;
import com.amazon.whasettings.pairing.model.GetWhaDeviceInfosResponse;
import com.amazon.whasettings.pairing.model.RetrieveBondedCandidatesRequest;
import com.amazon.whasettings.pairing.model.RetrieveBondedCandidatesResponse;
import com.amazon.whasettings.pairing.model.SpeakerGroup;
import com.amazon.whasettings.pairing.util.FireTvDeviceInfo;
import com.amazon.whasettings.pairing.util.LogUtil;
import com.amazon.whasettings.signin.DeviceSignIn;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Reaches the speaker-group backend (WHAFES). Its address is resolved from the bootstrap address
 * in the setting BOOTSTRAP_SETTING; each request runs as a worker on the executor and reports
 * through its callback.
 */
public final class WhafesRepository {
    /** Settings.Global key holding the bootstrap address that resolves the backend's address. */
    public static final String BOOTSTRAP_SETTING = "whafes_bootstrap_url";

    public final String TAG = LogUtil.getTag(WhafesRepository.class);
    public final ExecutorService executor;
    public final Context context;
    public final String account;
    /**
     * getFireTVDeviceInfo reads this flag at run time to choose between success and failure.
     */
    public final AtomicBoolean mIsFireTVDIInitialized = new AtomicBoolean(false);
    public final AtomicBoolean mIsFireTVDIInitializing = new AtomicBoolean(false);
    public FireTvDeviceInfo fireTvDeviceInfo;
    public WhafesService whafesService;

    public WhafesRepository(ExecutorService executor, Context context) {
        this.executor = executor;
        this.context = context;
        this.account = DeviceSignIn.ACCOUNT;
        // The constructor returns before this task runs, so fireTvDeviceInfo can still be null
        // right after construction.
        executor.execute(new FireTvDeviceInfoInitializer(this, context));
    }

    /**
     * 1 once the backend's address is resolved and its client built, else 0. Until then each call
     * tries the resolution again.
     */
    public int readyState() {
        // Fast path: once the service is built it is reused, and neither the setting nor the
        // endpoint is looked up again.
        if (whafesService != null) {
            return 1;
        }
        // The setting is read on every attempt, so a bootstrap address written later is picked up
        // on the next call.
        String bootstrap = Settings.Global.getString(context.getContentResolver(), BOOTSTRAP_SETTING);
        if (bootstrap == null) {
            Log.e(TAG, "No bootstrap address in setting " + BOOTSTRAP_SETTING);
            return 0;
        }
        // The same cookie header is used for resolving the endpoint and for the interceptor on
        // every later request.
        String cookieHeader = FeatureFlagManager.buildCookieHeader(DeviceSignIn.getCookies());
        String endpoint;
        // The static lock lets concurrent first calls resolve the endpoint only once. A null
        // result is not cached as success, so the next call tries again.
        synchronized (WHAFESEndpointResolver.lock) {
            if (WHAFESEndpointResolver.cachedEndpoint == null) {
                WHAFESEndpointResolver.cachedEndpoint = WHAFESEndpointResolver.doResolve(bootstrap, cookieHeader);
            }
            endpoint = WHAFESEndpointResolver.cachedEndpoint;
        }
        // No service is built in this case, so whafesService stays null and the next call repeats
        // the whole lookup.
        if (endpoint == null) {
            return 0;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CookieLoggingInterceptor(this, cookieHeader))
                .build();
        // The Gson converter maps JSON response bodies onto the model classes that WhafesService
        // declares.
        whafesService = new Retrofit.Builder()
                .baseUrl(endpoint)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WhafesService.class);
        return 1;
    }

    /**
     * The initializer was queued first on the executor, so it has run when this does.
     */
    public void getFireTVDeviceInfo(final WhafesRepositoryCallback<FireTvDeviceInfo> callback) {
        // The flag is read when the task runs, not when it is queued.
        executor.execute(() -> {
            if (mIsFireTVDIInitialized.get()) {
                callback.onSuccess(fireTvDeviceInfo);
            } else {
                callback.onFailure();
            }
        });
    }

    public void retrieveBondedCandidates(RetrieveBondedCandidatesRequest request,
            WhafesRepositoryCallback<RetrieveBondedCandidatesResponse> callback) {
        // Each request becomes a separate worker on the shared executor; whether workers overlap
        // depends on the executor given to the constructor.
        executor.execute(new VisibilityGraphFetcher(this, callback, request));
    }

    public void getSpeakerGroups(WhafesRepositoryCallback<GetGroupsV1Response> callback) {
        executor.execute(new SpeakerGroupsFetcher(this, callback));
    }

    public void getWhaDeviceInfos(WhafesRepositoryCallback<GetWhaDeviceInfosResponse> callback) {
        executor.execute(new WhaDeviceIdsFetcher(this, callback));
    }

    /**
     * The name of the group that holds this TV, or null when none of the given groups does.
     */
    public String getHTClusterDisplayName(List<SpeakerGroup> speakerGroups) {
        // Scans groups and then members. The first group containing this TV's dsn wins, an empty
        // list returns null, and fireTvDeviceInfo must already be set.
        for (SpeakerGroup group : speakerGroups) {
            for (ClusterMemberModel member : group.getMembers()) {
                if (fireTvDeviceInfo.dsn.equals(member.getDsn())) {
                    return group.getName();
                }
            }
        }
        return null;
    }
}
