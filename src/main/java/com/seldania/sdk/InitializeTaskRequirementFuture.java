/*
 * A one-shot latch carries a single device ID from whichever thread calls setDeviceId to any
 * thread blocked in getDeviceId. Later sets are ignored. Waiting has no timeout, so a caller
 * blocks until some set happens.
 */
package com.seldania.sdk;

import java.util.concurrent.CountDownLatch;

/**
 * Hands the device ID over to the initialization task, which must not contact the
 * servers before it is known. The first ID set is kept; getDeviceId() waits for it.
 */
public class InitializeTaskRequirementFuture {

	private final CountDownLatch deviceIdSet = new CountDownLatch(1);
	private volatile String deviceId;

	/** The environment that will hand the device ID over. */
	public InitializeTaskRequirementFuture(EnvironmentInfo envInfo) {
	}

	/**
	 * Being synchronized makes the count check and the countDown one step, so two racing callers
	 * cannot both store a value. The ID is written before countDown, so a released waiter reads
	 * it.
	 */
	public synchronized void setDeviceId(String deviceId) {
		if (deviceIdSet.getCount() > 0) {
			this.deviceId = deviceId;
			deviceIdSet.countDown();
		}
	}

	public String getDeviceId() {
		// An interrupt does not end the wait. It is remembered, the wait resumes, and the flag is
		// set again once the ID is known.
		boolean interrupted = false;
		while (true) {
			try {
				deviceIdSet.await();
				break;
			}
			catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		return deviceId;
	}
}
