/*
 * Callbacks a card fires when clicked and when it comes to rest centred.
 */
package com.welrelia.android.template.carousel;

import java.util.EventListener;

public interface ItemListener extends EventListener {
	void onClick();
	void onCentered();
}
