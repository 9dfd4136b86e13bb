package com.google.ads;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the AdMob ad request: the test devices it names. */
public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";
	private final Set<String> testDevices = new HashSet<String>();

	public AdRequest addTestDevice(String device) {
		testDevices.add(device);
		return this;
	}
}
