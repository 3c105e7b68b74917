package com.amazon.whasettings.featureflag;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.amazon.whasettings.signin.DeviceSignIn;

import java.net.HttpCookie;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Process-wide holder for the fetched feature treatments, the OkHttp client and the init flags
 * read by the interceptor and response callback.
 */
public final class FeatureFlagManager {
    static final String TAG = "FeatureFlagManager";
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /** Settings.Global key holding the address of the feature-flag service (AWFS). */
    public static final String FLAG_SERVICE_SETTING = "feature_flag_service_url";
    public static final String CALIBRATION_SOUND_FEATURE = "aht_calibration_sound";
    
    public static FeatureFlagManager instance;
    
    public final HashMap<String, String> featureTreatments = new HashMap<>();
    
    public OkHttpClient client;
    public boolean isInitialized = false;
    public boolean isInitializing = false;
    
    // Map cookies to be set via the interceptor
    public String mapCookieHeader = "";

    private FeatureFlagManager() {
    }

    public static FeatureFlagManager getInstance() {
        if (instance == null) {
            instance = new FeatureFlagManager();
        }
        return instance;
    }

    /**
     * Requests the treatments of this app's features; AwfsResponseCallback stores them when the
     * reply comes. A request still under way is not sent again.
     */
    public void initFFM(Context context) {
        if (isInitializing) {
            return;
        }
        String serviceUrl = Settings.Global.getString(context.getContentResolver(), FLAG_SERVICE_SETTING);
        if (serviceUrl == null) {
            Log.e(TAG, "No feature flag service address in setting " + FLAG_SERVICE_SETTING);
            return;
        }
        isInitializing = true;
        mapCookieHeader = buildCookieHeader(DeviceSignIn.getCookies());
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(new FeatureFlagInterceptor(this)).build();
        }
        String body = "{\"names\":[\"" + CALIBRATION_SOUND_FEATURE + "\"]}";
        Request request = new Request.Builder()
                .url(serviceUrl + "/api/v2/treatments")
                .post(RequestBody.create(body, JSON))
                .build();
        client.newCall(request).enqueue(new AwfsResponseCallback(this));
    }

    /**
     * True when the calibration sound's stored treatment is T1; C (control) or none gives false.
     */
    public static boolean checkCalibrationSoundStatus() {
        return "T1".equals(getInstance().featureTreatments.get(CALIBRATION_SOUND_FEATURE));
    }

     /**
      * Each input string may hold several cookies; every parsed cookie is followed by "; ", so a
      * non-empty result always ends with that separator. An empty array gives "". A string
      * HttpCookie.parse cannot read throws IllegalArgumentException.
      */
     public static String buildCookieHeader(String[] cookies) {
         StringBuilder cb = new StringBuilder();
         for (String cookie: cookies) {
             for (HttpCookie hc : HttpCookie.parse( cookie ) ) {
                 cb.append( hc ).append( "; " );
             }
         }
         return cb.toString();
     }

}
