/*
 * Lazily created singleton that wraps a BillingController only when the stored market name is
 * "googleplay". Every other call is forwarded to that controller or, when there is none, does
 * nothing, returns an empty list or reports that billing is unavailable.
 */
package com.welrelia.android.template.inapp;

import android.content.Context;
import android.util.Log;

import com.welrelia.android.template.LicenseManager;
import com.welrelia.android.template.billing.BillingController;

import java.util.ArrayList;
import java.util.List;

public final class InAppController
{
	private static InAppController instance;

	BillingController billingService;

	/**
	 * Any Throwable from BillingController.getInstance is logged and leaves billingService null,
	 * so the controller then reports itself unavailable.
	 */
	private InAppController(Context context)
	{
		String marketName = LicenseManager.loadMarketName(context);
		try
		{
			if ("googleplay".equals(marketName))
				billingService = BillingController.getInstance(context);
		} catch (Throwable t) {
			Log.e("INAPP", "purchase controller init", t);
		}
	}

	/**
	 * Not synchronized; the first context passed is used and later contexts are ignored.
	 */
	public static InAppController getInstance(Context context)
	{
		if (instance == null)
			instance = new InAppController(context);
		return instance;
	}

	public final List getPurchases()
	{
		return billingService != null ? billingService.getPurchases() : new ArrayList();
	}

	public final void addListener(PurchaseListener listener)
	{
		if (billingService != null)
			billingService.addListener(listener);
	}

	public final void consumePurchase(String purchaseName)
	{
		if (billingService != null)
			billingService.requestPurchase(purchaseName);
	}

	public final void removeListener(PurchaseListener listener)
	{
		if (billingService != null)
			billingService.removeListener(listener);
	}

	public final boolean isAvailable()
	{
		return billingService != null;
	}
}
