/*
 * Looks up the website API URL by sending a cookie-carrying GET to the bootstrap host's
 * /api/endpoints path and parsing the JSON with Gson into GetAppEndpointsResponse. Each call
 * builds a fresh OkHttpClient and blocks the calling thread until the response arrives. Every
 * expected failure, whether a non-2xx status, a missing body, an empty websiteApiUrl, an
 * IOException or a JsonParseException, is logged and turned into null, leaving any retry to the
 * caller.
 */
package com.amazon.whasettings.pairing.repository

import android.util.Log

import com.amazon.whasettings.pairing.model.GetAppEndpointsResponse
import com.amazon.whasettings.pairing.util.LogUtil
import com.google.gson.Gson
import com.google.gson.JsonParseException

import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Resolves the regional FES endpoint from bootstrap by calling GET /api/endpoints.
 */
object WHAFESEndpointResolver {
    @JvmField
    val TAG = LogUtil.getTag(WHAFESEndpointResolver::class.java)
    private const val ENDPOINTS_PATH = "/api/endpoints"

    @JvmField
    val lock = Any()
    @JvmField
    var cachedEndpoint: String? = null

    /**
     * Returns the websiteApiUrl reported by the bootstrap service, or null if any step fails.
     */
    @JvmStatic
    fun doResolve(bootstrap: String, deviceCookieHeader: String): String? {
        try {
            Log.i(TAG, "Resolving endpoint from $bootstrap$ENDPOINTS_PATH")

            val client = OkHttpClient()
            val request = Request.Builder()
                .url(bootstrap + ENDPOINTS_PATH)
                .addHeader("Cookie", deviceCookieHeader)
                .addHeader("Content-Type", "application/json")
                .get()
                .build()

            val response = client.newCall(request).execute()
            try {
                if (!response.isSuccessful) {
                    Log.e(TAG, "HTTP ${response.code}, will retry next call")
                    return null
                }

                val body = response.body
                if (body == null) {
                    Log.e(TAG, "Empty response body, will retry next call")
                    return null
                }

                val gson = Gson()
                val endpoints = gson.fromJson(body.string(), GetAppEndpointsResponse::class.java)
                // Gson returns null for an empty document, so the safe call turns that case into a
                // null endpoint that the check below rejects.
                val endpoint = endpoints?.websiteApiUrl

                if (endpoint.isNullOrEmpty()) {
                    Log.e(TAG, "Empty websiteApiUrl in response, will retry next call")
                    return null
                }

                Log.i(TAG, "Resolved: $endpoint (region: ${endpoints?.awsRegion})")
                return endpoint
            } finally {
                // Closing in finally releases the connection on every path out of the block,
                // including the early null returns above.
                response.close()
            }
        } catch (e: IOException) {
            Log.e(TAG, "Failed to resolve endpoint: ${e.message}, will retry next call")
            return null
        } catch (e: JsonParseException) {
            Log.e(TAG, "Failed to parse endpoint response: ${e.message}, will retry next call")
            return null
        }
    }
}
