package com.amazon.whasettings.featureflag;

import java.net.HttpCookie;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * Process-wide holder for the fetched feature treatments, the OkHttp client and the init flags
 * read by the interceptor and response callback.
 */
public final class FeatureFlagManager {
    static final String TAG = "FeatureFlagManager";
    public static final MediaType JSON = MediaType.Companion.get("application/json; charset=utf-8");
    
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
