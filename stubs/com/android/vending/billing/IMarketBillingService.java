package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the store app's in-app billing service interface (the AIDL interface the store
 * exports): one call, sendBillingRequest, taking and returning a Bundle. In-process only: the
 * stand-in store (MarketBillingService) is a local binder, so asInterface needs no proxy.
 */
public interface IMarketBillingService extends IInterface {
	String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The service behind a binder, or null when there is none (no store bound). */
		public static IMarketBillingService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			// A binder with no local interface gives null here, where generated AIDL code would
			// wrap it in a remote proxy.
			return local instanceof IMarketBillingService ? (IMarketBillingService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
