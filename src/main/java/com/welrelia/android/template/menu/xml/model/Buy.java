/*
 * Wraps the Buy element, which declares no attributes of its own and is read for its PackageId
 * children.
 */
package com.welrelia.android.template.menu.xml.model;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

public class Buy extends XmlElement {

    public Buy(Context context, VariableProvider placeholderProvider) {
        super(context, placeholderProvider);
    }

    public String get(BuyAttribute attribute) {
        return get(attribute.toString());
    }

    @Override
    protected Enum[] getAttributeNames() {
        return BuyAttribute.values();
    }

    // package id of the first PackageId child for the android device, or null
    public String getPackageId() {
        PackageId packageId = null;
        // Children are scanned in order and the device value is lowercased, so Android or ANDROID
        // match too; the loop stops at the first match.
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
}
