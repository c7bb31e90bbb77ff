/*
 * Stand-in for Google Play services' advertising id: one random id per device.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
	static final String DEVICE_ID = UUID.randomUUID().toString();

	public static class Info {
		public String getId() {
			return DEVICE_ID;
		}
	}

	/**
	 * Works on any thread, unlike Play services, which throws on the main thread.
	 */
	public static Info getAdvertisingIdInfo(Context context) {
		return new Info();
	}
}
