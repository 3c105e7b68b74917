/*
 * Adds a fixed csrf header and a Cookie header to every request made through a client that has
 * this interceptor installed, as FeatureFlagManager does for its treatments request. The Cookie
 * value starts with the matching csrf pair. It then appends the manager's mapCookieHeader when
 * that is neither null nor empty, read each time a request is sent.
 */
package com.amazon.whasettings.featureflag;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class FeatureFlagInterceptor
        implements Interceptor {

    private final FeatureFlagManager featureFlagManager;

    public FeatureFlagInterceptor(FeatureFlagManager featureFlagManager) {
        this.featureFlagManager = featureFlagManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        // Build header values
        final String CSRF_VALUE = "1234";
        String cookieHeader = "csrf=1234";
        if (featureFlagManager.mapCookieHeader != null && !featureFlagManager.mapCookieHeader.isEmpty()) {
            // Example: a mapCookieHeader of "a=b; " gives "csrf=1234; a=b; ", keeping the trailing
            // separator that buildCookieHeader leaves.
            cookieHeader = "csrf=1234; " + featureFlagManager.mapCookieHeader;
        }

        // Get the original request from the chain
        Request originalRequest = chain.request();

        // Create a new request with headers added
        Request modifiedRequest = originalRequest.newBuilder()
                .header("csrf", CSRF_VALUE)
                .header("Cookie", cookieHeader)
                .build();

        Log.i(FeatureFlagManager.TAG, "Interceptor - Request headers:");
        Log.d(FeatureFlagManager.TAG, "  csrf: " + CSRF_VALUE);
        // Only the csrf value is written to the log; the cookie value, which carries the sign-in
        // cookies, is masked.
        Log.d(FeatureFlagManager.TAG, "  Cookie: <redacted>");

        // Proceed with the modified request
        return chain.proceed(modifiedRequest);
    }
}
