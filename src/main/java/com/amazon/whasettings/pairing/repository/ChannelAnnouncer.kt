/*
 * Posts a channel announcement body through the repository's service and reports the outcome once
 * through the callback, blocking the running thread on the synchronous call. A readyState() other
 * than 1 fails at once with no request sent. A 2xx response passes its body to onSuccess; any
 * other status code or any thrown exception calls onFailure.
 */
package com.amazon.whasettings.pairing.repository

import android.util.Log

import com.amazon.whasettings.pairing.model.ChannelAnnouncementRequest

internal class ChannelAnnouncer(
    private val repository: WhafesRepository,
    private val callback: WhafesRepositoryCallback<Void?>,
    private val body: ChannelAnnouncementRequest
) : Runnable {

    override fun run() {
        if (repository.readyState() != 1) {
            callback.onFailure()
            return
        }
        try {
            val channelAnnouncement = repository.whafesService.channelAnnouncement(body)
            val response = channelAnnouncement.execute()
            if (response.isSuccessful) {
            Log.i(repository.TAG, "Channel announcement success: ${response.isSuccessful}")
                callback.onSuccess(response.body())
            } else {
                Log.e(repository.TAG, "Failed to announce channel.")
                callback.onFailure()
            }
        } catch (e: Exception) {
            Log.e(repository.TAG, "Failed to announce channel. IOException: ${e.message}")
            callback.onFailure()
        }
    }
}
