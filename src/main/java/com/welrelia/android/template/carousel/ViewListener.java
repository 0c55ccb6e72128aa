/*
 * Declares onShow and onHide callbacks, as an EventListener subtype.
 */
package com.welrelia.android.template.carousel;

import java.util.EventListener;

public interface ViewListener extends EventListener {
	void onShow();
	void onHide();
}
