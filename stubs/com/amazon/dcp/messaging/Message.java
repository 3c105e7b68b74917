// Stand-in for the device messaging library, which no registry serves: a pushed message as it
// arrives in a broadcast intent. This stand-in reads the message id from the intent's
// "message_id" extra.
package com.amazon.dcp.messaging;

import android.content.Intent;

public class Message {
    public static final String EXTRA_MESSAGE_ID = "message_id";

    private final String id;

    private Message(String id) {
        this.id = id;
    }

    public static Message constructMessageFromIntent(Intent intent) {
        return new Message(intent.getStringExtra(EXTRA_MESSAGE_ID));
    }

    public String getId() {
        return id;
    }
}
