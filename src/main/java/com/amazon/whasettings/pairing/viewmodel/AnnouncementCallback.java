/*
 * Handles the result of a channel announcement request: success does nothing, and failure shows a
 * heads-up error notification using the stored context.
 */
package com.amazon.whasettings.pairing.viewmodel;

import android.content.Context;

import com.amazon.whasettings.pairing.notification.TestAnnouncementErrorNotification;
import com.amazon.whasettings.pairing.repository.WhafesRepositoryCallback;

public final class AnnouncementCallback implements WhafesRepositoryCallback<Void> {
    public final Context context;

    public AnnouncementCallback(Context context) {
        this.context = context;
    }

    public void onSuccess(final Void response) {

    }

    public void onFailure() {
        // This is the only path of the announcement that produces a user-visible result.
        TestAnnouncementErrorNotification.tryHeadsUpNotification(context);
    }
}
