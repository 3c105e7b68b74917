/*
 * Requests the visibility graph by passing seven fields of the RetrieveBondedCandidatesRequest as
 * separate service arguments, and reports the result once through the callback. No request is made
 * unless readyState() is 1. It logs the body and the built URL and headers before executing, then
 * hands a 2xx body to onSuccess; non-2xx codes and IOException call onFailure.
 */
package com.amazon.whasettings.pairing.repository

import android.util.Log

import com.amazon.whasettings.pairing.model.RetrieveBondedCandidatesRequest
import com.amazon.whasettings.pairing.model.RetrieveBondedCandidatesResponse

import java.io.IOException

internal class VisibilityGraphFetcher(
    private val repository: WhafesRepository,
    private val callback: WhafesRepositoryCallback<RetrieveBondedCandidatesResponse?>,
    private val body: RetrieveBondedCandidatesRequest
) : Runnable {

    override fun run() {
        if (repository.readyState() != 1) {
            callback.onFailure()
            return
        }
        try {
            Log.i(repository.TAG, "body = $body")

            val visibilityGraph = repository.whafesService
                    .getVisibilityGraph(
                            body.deviceType,
                            body.dsn,
                            body.tupleId,
                            body.isRescan,
                            body.tupleCategoryEnum.value,
                            body.isAdaptive,
                            body.showWhaDeviceId
                    )
            // Retrofit's request() builds the OkHttp request without sending it, so the URL and
            // headers logged here are what execute() sends.
            Log.i(repository.TAG, "url = ${visibilityGraph.request().url}, header = ${visibilityGraph.request().headers}")
            val response = visibilityGraph.execute()
            if (response.isSuccessful) {
                Log.i(repository.TAG, "Successfully retrieved visibility graph.")
                callback.onSuccess(response.body())
            } else {
                Log.e(repository.TAG, "Failed to get visibility graph. Response code not 2xx. - ${response.raw().code}")
                callback.onFailure()
            }
        } catch (e: IOException) {
            Log.e(repository.TAG, "Failed to get visibility graph. IOException: ${e.message}")
            callback.onFailure()
        }
    }
}
