/*
 * Models a menu entry that may be sold in-app: the Android package id taken from its PackageId
 * children decides whether it is free, and if not, its state is checked against the
 * InAppController's purchase list. initPayment must run before getPurchaseState or buy for items
 * with a package id, since only it sets the controller. The state is cached and recomputed only
 * after markToUpdateState, which the listener registered in initPayment calls when purchases are
 * loaded.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.inapp.InAppController;
import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

public class Item extends XmlElement {

    private PurchaseState mCurrentState;
    private InAppController mItemPurchase;
    /**
     * Set by markToUpdateState and cleared in getPurchaseState; both are synchronized on this
     * item, so a flag raised during a recompute is kept for the next call.
     */
    protected boolean mUpdate;

    public Item(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    /**
     * Reads the cached state directly, so nothing happens until getPurchaseState has computed
     * TO_PURCHASE.
     */
    public void buy() {
        if (mCurrentState == PurchaseState.TO_PURCHASE)
            mItemPurchase.consumePurchase(getPackageId());
    }

    public String get(ItemAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        return ItemAttribute.values();
    }

    // package id of the first PackageId child for the android device, or null
    public String getPackageId() {
        PackageId packageId = null;

        for (XmlElement e : getAllChildren())
            if (e instanceof PackageId) {
                PackageId aPackageId = (PackageId) e;
                if (aPackageId.get(PackageIdAttribute.device).toLowerCase().equals("android")) {
                    packageId = aPackageId;
                    break;
                }
            }
        return packageId != null ? packageId.get(PackageIdAttribute.packageId) : null;
    }

    // recomputed on first call and after markToUpdateState()
    public synchronized PurchaseState getPurchaseState() {
        if (mUpdate || mCurrentState == null) {
            mUpdate = false;
            String packageId = getPackageId();
            // No package id gives FREE; otherwise PURCHASED if the controller's purchases contain
            // it, else TO_PURCHASE.
            if (packageId != null)
                if (mItemPurchase.getPurchases().contains(packageId))
                    mCurrentState = PurchaseState.PURCHASED;
                else
                    mCurrentState = PurchaseState.TO_PURCHASE;
            else
                mCurrentState = PurchaseState.FREE;
        }
        return mCurrentState;
    }

    public void initPayment(Context context) {
        if (getPackageId() != null) {
            mItemPurchase = InAppController.getInstance(context);
            mItemPurchase.addListener(new ItemPurchaseCallback(this));
        }
    }

    public synchronized void markToUpdateState() {
        this.mUpdate = true;
    }
}
