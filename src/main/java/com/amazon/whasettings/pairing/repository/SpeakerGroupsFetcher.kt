/*
 * Fetches speaker groups through getGroupsV1 and reports the result once through the callback,
 * blocking on the synchronous call. No request is made unless readyState() is 1. A 2xx response
 * passes the GetGroupsV1Response body to onSuccess; a non-2xx code or an IOException calls
 * onFailure.
 */
package com.amazon.whasettings.pairing.repository

import android.util.Log

import com.amazon.whasettings.pairing.model.GetGroupsV1Response

import java.io.IOException

internal class SpeakerGroupsFetcher(
    private val repository: WhafesRepository,
    private val callback: WhafesRepositoryCallback<GetGroupsV1Response?>
) : Runnable {

    override fun run() {
        if (repository.readyState() != 1) {
            callback.onFailure()
            return
        }
        try {
            val call = repository.whafesService.getGroupsV1(null)
            val response = call.execute()
            if (response.isSuccessful) {
                Log.i(repository.TAG, "Successfully retrieved speaker groups.")
                callback.onSuccess(response.body())
            } else {
                Log.e(repository.TAG, "Failed to get speaker groups. Response code not 2xx.")
                callback.onFailure()
            }
        } catch (e: IOException) {
            Log.e(repository.TAG, "Failed to get speaker groups. IOException: ${e.message}")
            callback.onFailure()
        }
    }
}
