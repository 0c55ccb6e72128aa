/*
 * Receives each parse result from XmlLoader, which may be null.
 */
package com.welrelia.android.template.xml;

import com.welrelia.android.template.xml.element.XmlElement;

public interface XmlListener {
	public void onParsed(XmlElement element);
}
