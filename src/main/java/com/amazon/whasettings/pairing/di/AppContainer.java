/*
 * Builds the one repository the app shares and gives it a single-thread executor and the
 * application context. Callers reach that same instance through the public field or through the
 * getter.
 */
package com.amazon.whasettings.pairing.di;

import android.content.Context;
import android.util.Log;

import com.amazon.whasettings.pairing.repository.WhafesRepository;
import com.amazon.whasettings.pairing.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppContainer {

    public final WhafesRepository whafesRepository;

    public AppContainer(Context applicationContext) {
        String TAG = LogUtil.getTag(AppContainer.class);
        // A fixed pool of one thread runs the tasks submitted to it one at a time, in the order
        // they were queued.
        ExecutorService whafesThreadPool = Executors.newFixedThreadPool(1);
        whafesRepository = new WhafesRepository(whafesThreadPool, applicationContext);
        Log.i(TAG, "AppContainer initialized");
    }

    public WhafesRepository getWhafesRepository() {
        return whafesRepository;
    }
}
