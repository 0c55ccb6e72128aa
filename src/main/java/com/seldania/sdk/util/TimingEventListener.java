/*
 * Single-method callback that receives each recorded EventTimingInfo as it is added.
 */
package com.seldania.sdk.util;

/**
 * Notified on the main thread of each timing event {@link Debug} records.
 */
public interface TimingEventListener {
	void onEventAdded(EventTimingInfo info);
}
