// Stand-in for the Batch SDK's Feature (see README).
package com.batch.android;

public class Feature {
	private final String mReference;
	private final String mValue;

	public Feature(String aReference, String aValue) {
		mReference = aReference;
		mValue = aValue;
	}

	public String getReference() {
		return mReference;
	}

	public String getValue() {
		return mValue;
	}
}
