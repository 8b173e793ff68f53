// Stand-in for the Batch SDK's Config (see README). The stand-in needs no API key.
package com.batch.android;

public class Config {
	public Config(String aApiKey) {}
}
