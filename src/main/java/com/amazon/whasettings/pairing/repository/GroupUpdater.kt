/*
 * Sends an update for the group groupId with the given GroupRequest and reports the result once
 * through the callback, blocking on the synchronous call. Like the other runnables here, it sends
 * nothing unless readyState() is 1. A 2xx response passes the GroupResponse body to onSuccess;
 * otherwise onFailure runs.
 */
package com.amazon.whasettings.pairing.repository

import android.util.Log

import com.amazon.whasettings.pairing.model.GroupRequest
import com.amazon.whasettings.pairing.model.GroupResponse

internal class GroupUpdater(
    private val repository: WhafesRepository,
    private val callback: WhafesRepositoryCallback<GroupResponse?>,
    private val body: GroupRequest,
    private val groupId: String
) : Runnable {

    override fun run() {
        if (repository.readyState() != 1) {
            callback.onFailure()
            return
        }
        try {
            Log.i(repository.TAG, "Submitting group for updating: $body")

            val updateGroup = repository.whafesService.updateGroup(body, groupId)
            val response = updateGroup.execute()
            if (response.isSuccessful) {
                Log.i(repository.TAG, "Speaker group successfully updated.")
                callback.onSuccess(response.body())
            } else {
                Log.e(repository.TAG, String.format("Failed to update speaker group. Response code: %d. Error: %s", response.raw().code, response.errorBody()!!.string()))
                callback.onFailure()
            }
        } catch (e: Exception) {
            // The exception itself is passed to Log.e, so its stack trace is logged, not only its
            // message.
            Log.e(repository.TAG, "Failed to update group. ", e)
            callback.onFailure()
        }
    }
}
