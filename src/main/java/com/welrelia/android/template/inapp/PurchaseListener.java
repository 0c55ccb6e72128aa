/*
 * Callback that receives the list of purchases once they are loaded.
 */
package com.welrelia.android.template.inapp;

import java.util.List;

public interface PurchaseListener
{
	void onPurchasesLoaded(List purchases);
}
