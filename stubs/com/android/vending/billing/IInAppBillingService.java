// Stand-in for Google Play's in-app billing service interface, version 3 (see README): the AIDL
// interface with only the calls that IabHelper makes. Its Stub is a Binder in this process.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
	int isBillingSupported(int aApiVersion, String aPackageName, String aType) throws RemoteException;

	Bundle getSkuDetails(int aApiVersion, String aPackageName, String aType, Bundle aSkusBundle) throws RemoteException;

	Bundle getBuyIntent(int aApiVersion, String aPackageName, String aSku, String aType, String aDeveloperPayload) throws RemoteException;

	Bundle getPurchases(int aApiVersion, String aPackageName, String aType, String aContinuationToken) throws RemoteException;

	int consumePurchase(int aApiVersion, String aPackageName, String aPurchaseToken) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder aBinder) {
			return aBinder == null ? null : (IInAppBillingService) aBinder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
