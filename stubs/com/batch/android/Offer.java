// Stand-in for the Batch SDK's Offer (see README): what an offer unlocks, and its parameters.
package com.batch.android;

import java.util.Map;

public class Offer {
	private final Feature[] mFeatures;
	private final Resource[] mResources;
	private final Map<String, String> mAdditionalParameters;

	public Offer(Feature[] aFeatures, Resource[] aResources, Map<String, String> aAdditionalParameters) {
		mFeatures = aFeatures;
		mResources = aResources;
		mAdditionalParameters = aAdditionalParameters;
	}

	public Feature[] getFeatures() {
		return mFeatures;
	}

	public Resource[] getResources() {
		return mResources;
	}

	public Map<String, String> getOfferAdditionalParameters() {
		return mAdditionalParameters;
	}
}
