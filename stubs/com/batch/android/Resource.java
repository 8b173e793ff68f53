// Stand-in for the Batch SDK's Resource (see README).
package com.batch.android;

public class Resource {
	private final String mReference;
	private final int mQuantity;

	public Resource(String aReference, int aQuantity) {
		mReference = aReference;
		mQuantity = aQuantity;
	}

	public String getReference() {
		return mReference;
	}

	public int getQuantity() {
		return mQuantity;
	}
}
