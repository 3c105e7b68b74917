/*
 * Fetches the WHA device id records for repository.account and reports the result once through the
 * callback, blocking on the synchronous call. No request is made unless readyState() is 1. A 2xx
 * response passes its parsed body, which may be null, to onSuccess; a non-2xx status or an
 * IOException calls onFailure.
 */
package com.amazon.whasettings.pairing.repository

import android.util.Log

import com.amazon.whasettings.pairing.model.GetWhaDeviceInfosResponse

import java.io.IOException

internal class WhaDeviceIdsFetcher(
    private val repository: WhafesRepository,
    private val callback: WhafesRepositoryCallback<GetWhaDeviceInfosResponse?>
) : Runnable {

    override fun run() {
        if (repository.readyState() != 1) {
            callback.onFailure()
            return
        }
        try {
            val response = repository.whafesService
                .getWhaDeviceIds(repository.account)
                .execute()

            if (response.isSuccessful) {
                val res = response.body()
                Log.d(repository.TAG, "Successfully retrieved wha device ids: response = $res")
                callback.onSuccess(res)
            } else {
                Log.e(repository.TAG, "Failed to get wha device ids. Response code not 2xx.")
                callback.onFailure()
            }
        } catch (e: IOException) {
            Log.e(repository.TAG, "Failed to get wha device ids. IOException: ${e.message}")
            callback.onFailure()
        }
    }
}
