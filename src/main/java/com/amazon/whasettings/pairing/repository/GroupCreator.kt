/*
 * Submits a group creation request through the repository's service and reports the result once
 * through the callback, blocking the running thread on the synchronous call. No request is made
 * unless readyState() returns 1. A 2xx response hands the parsed GroupResponse to onSuccess; any
 * other status or any exception calls onFailure.
 */
package com.amazon.whasettings.pairing.repository

import android.util.Log

import com.amazon.whasettings.pairing.model.GroupRequest
import com.amazon.whasettings.pairing.model.GroupResponse

internal class GroupCreator(
    private val repository: WhafesRepository,
    private val callback: WhafesRepositoryCallback<GroupResponse?>,
    private val body: GroupRequest
) : Runnable {

    override fun run() {
        if (repository.readyState() != 1) {
            callback.onFailure()
            return
        }
        try {
            Log.i(repository.TAG, "Submitting group for creation: $body")
            val createGroup = repository.whafesService.createGroup(body)
            val response = createGroup.execute()
            if (response.isSuccessful) {
                Log.i(repository.TAG, "Speaker group successfully created.")
                callback.onSuccess(response.body())
            } else {
                // If errorBody() is null, the exception thrown here lands in the catch below, so
                // onFailure still runs exactly once.
                Log.e(repository.TAG, String.format("Failed to create speaker group. Response code: %d. Error: %s", response.raw().code, response.errorBody()!!.string()))
                callback.onFailure()
            }
        } catch (e: Exception) {
            Log.e(repository.TAG, "Failed to create group. IOException: ${e.message}")
            callback.onFailure()
        }
    }
}
