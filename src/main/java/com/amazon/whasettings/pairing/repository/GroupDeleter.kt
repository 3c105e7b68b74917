/*
 * Sends a delete request for the group identified by clusterId, with the DeleteRequest as body,
 * and reports the outcome once through the callback. Nothing is sent unless readyState() is 1.
 * Success calls onSuccess(null) whatever the response carries; non-2xx responses and any exception
 * call onFailure.
 */
package com.amazon.whasettings.pairing.repository

import android.util.Log

import com.amazon.whasettings.pairing.model.DeleteRequest

internal class GroupDeleter(
    private val repository: WhafesRepository,
    private val callback: WhafesRepositoryCallback<Void?>,
    private val body: DeleteRequest,
    private val clusterId: String
) : Runnable {

    override fun run() {
        if (repository.readyState() != 1) {
            callback.onFailure()
            return
        }
        try {
            val deleteGroup = repository.whafesService.deleteGroup(body, clusterId)
            val response = deleteGroup.execute()
            if (response.isSuccessful) {
                Log.i(repository.TAG, "Group deletion success: ${response.isSuccessful}")
                callback.onSuccess(null)
            } else {
                Log.e(repository.TAG, "Failed to delete group.")
                callback.onFailure()
            }
        } catch (e: Exception) {
            Log.e(repository.TAG, "Failed to delete group. IOException: ${e.message}")
            callback.onFailure()
        }
    }
}
