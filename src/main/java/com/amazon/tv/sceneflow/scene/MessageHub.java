/*
 * Declares the pieces for routing messages: a callback that receives a Receiver with a payload, a
 * Receiver whose translated message and target state bind to JSON properties, and a map from
 * message text to receivers and their callbacks.
 */
package com.amazon.tv.sceneflow.scene;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

public final class MessageHub {

	public interface ReceiverCallback {
		public void onReceive(Receiver receiver, Object object);
	}

	public static final class Receiver {
		@JsonProperty("translatedMessage")	String mTranslatedMessage;
		@JsonProperty("targetState") String mTargetState;
		final String mMessage;

		public Receiver(Receiver receiver) {
			mMessage = receiver.mMessage;
			mTargetState = receiver.mTargetState;
			mTranslatedMessage = receiver.mTranslatedMessage;
		}
	}

	Map<String, Map<Receiver, ReceiverCallback>> mMessageMap = new HashMap<>();
}
