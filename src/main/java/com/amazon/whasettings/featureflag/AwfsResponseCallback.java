package com.amazon.whasettings.featureflag;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consumes the AWFS v2 reply. isInitializing is cleared on transport failure, HTTP error, a body
 * that cannot be read and JSON parse error. isInitialized is set only after a successful parse.
 */
public final class AwfsResponseCallback implements Callback {
    
    private final FeatureFlagManager featureFlagManager;

    public AwfsResponseCallback(FeatureFlagManager featureFlagManager) {
        this.featureFlagManager = featureFlagManager;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // isInitialized is left as it was, so an earlier successful load still counts.
        Log.e(FeatureFlagManager.TAG, "AWFS v2 API call failed: " + e.getMessage(), e);
        featureFlagManager.isInitializing = false;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                Log.i(FeatureFlagManager.TAG, "Response body: " + responseBody);

                // Parse the response according to AWFS v2 API format
                parseAwfsV2Response(responseBody);

                // Reached even when the body had no treatments, because the parser returns early
                // without throwing in that case.
                featureFlagManager.isInitialized = true;
                featureFlagManager.isInitializing = false;
            } else {
                Log.e(FeatureFlagManager.TAG, "AWFS v2 API call failed with code: " + response.code());
                Log.e(FeatureFlagManager.TAG, "Response message: " + response.message());
                featureFlagManager.isInitializing = false;
            }
        } catch (JSONException | IOException e) {
            // OkHttp only logs what onResponse throws, so a body cut off while it is read must
            // end the request here too.
            Log.e(FeatureFlagManager.TAG, "Failed to read or parse AWFS response: " + e.getMessage(), e);
            featureFlagManager.isInitializing = false;
        } finally {
            // Runs on every branch so the response body and its connection are released.
            response.close();
        }
    }

    /**
     * Parse AWFS v2 API response: stores the "treatment" of each entry
     * in the "treatments" array under its "name".
     */
    private void parseAwfsV2Response(String responseBody) throws JSONException {
        // Throws JSONException if the body is not an object, "treatments" is not an array, or an
        // entry is not an object. The map is never cleared, so names from earlier loads remain. A
        // repeated name keeps the last value.
        JSONObject jsonResponse = new JSONObject(responseBody);

        // Check if treatments array exists
        if (!jsonResponse.has("treatments")) {
            Log.w(FeatureFlagManager.TAG, "No treatments found in AWFS response");
            return;
        }

        JSONArray treatments = jsonResponse.getJSONArray("treatments");

        if (treatments.length() == 0) {
            Log.w(FeatureFlagManager.TAG, "No treatments found in array");
            return;
        }

        // Iterate through each treatment object
        for (int i = 0; i < treatments.length(); i++) {
            JSONObject treatmentObj = treatments.getJSONObject(i);

            // Extract feature name and treatment value
            if (treatmentObj.has("name") && treatmentObj.has("treatment")) {
                String featureName = treatmentObj.getString("name");
                String treatmentValue = treatmentObj.optString("treatment", "C");

                featureFlagManager.featureTreatments.put(featureName, treatmentValue);
                Log.d(FeatureFlagManager.TAG, "Feature: " + featureName + " = " + treatmentValue);
            }
        }
    }

}
