/*
 * Builds a FireTvDeviceInfo from the context and stores it on the repository, setting two flags
 * around the construction so other threads can tell in-progress from done.
 */
package com.amazon.whasettings.pairing.repository

import android.content.Context

import com.amazon.whasettings.pairing.util.FireTvDeviceInfo

internal class FireTvDeviceInfoInitializer(
    private val repository: WhafesRepository,
    private val context: Context
) : Runnable {
    override fun run() {
        repository.mIsFireTVDIInitialized.set(false)
        repository.mIsFireTVDIInitializing.set(true)
        repository.fireTvDeviceInfo = FireTvDeviceInfo(context)
        // Initialized turns true only after the field has been assigned.
        repository.mIsFireTVDIInitialized.set(true)
        repository.mIsFireTVDIInitializing.set(false)
    }

}
