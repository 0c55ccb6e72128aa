package com.welrelia.android.template.menu.xml.model;

import com.welrelia.android.template.inapp.PurchaseListener;

import java.util.List;

// Flags the item's purchase state for recomputation when purchases are reported
final class ItemPurchaseCallback implements PurchaseListener
{
	final Item item;
	
	ItemPurchaseCallback(Item incomming)
	{
		item = incomming;
	}
	
	@Override
	public final void onPurchasesLoaded(List pkgIds)
	{
		// The reported list is ignored; the item rereads purchases on its next query.
		item.markToUpdateState();
	}
}
