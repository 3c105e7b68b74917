/*
 * Declares the callback that delivers a resource as an input stream, with separate methods for
 * when it is ready and when it is updated, plus fixed flags and an eight-thread scheduled pool.
 */
package com.amazon.tv.sceneflow.scene;

import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class RemoteResource {
	private static final String TAG = RemoteResource.class.getSimpleName();
	private static final Boolean ENABLE_REMOTE_UPDATES = true;
	private static final Boolean SKIP_INITIAL_UPDATE = true;

	@SuppressWarnings("unused")
	private static ScheduledExecutorService sScheduledExecutorService = Executors.newScheduledThreadPool(8);

	public interface ResourceStatusCallback {
		public void onReady(InputStream is);
		public void onUpdate(InputStream is);
	}
}
