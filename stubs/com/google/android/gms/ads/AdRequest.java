// Stand-in for Google Mobile Ads' AdRequest (see README). A request carries nothing the stand-in uses.
package com.google.android.gms.ads;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	public static class Builder {
		public Builder addTestDevice(String aDeviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
