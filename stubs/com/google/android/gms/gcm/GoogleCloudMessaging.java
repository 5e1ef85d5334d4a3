// Stand-in for Google Play services' GoogleCloudMessaging (push registration): the real one gets a
// registration id from Google's push servers; this one makes the id locally from the sender id and
// an id fixed per instance. No push message is ever delivered.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	private final String instanceId = UUID.randomUUID().toString();

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
			throw new IOException("No sender id");
		}
		// Made locally and returned at once; the real register blocks on a network round trip.
		return "gcm-" + senderIds[0] + "-" + instanceId;
	}
}
