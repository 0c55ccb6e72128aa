package com.seldania.sdk.util;

import android.os.Handler;
import android.util.Log;

import com.seldania.sdk.EnvironmentInfo;
import com.seldania.sdk.UrlBuilder;
import com.seldania.sdk.params.ParamsFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Debugging options and tools.
 */
public class Debug {
	
	/**
	 * All debugging options off.
	 */
	public static final Debug DEBUGGING_OFF = new Debug(true, false, false, false, false, true, false, Log.WARN);
	
	public boolean paramsCacheEnabled = true;
	public boolean actLikeFirstRun = false;
	public boolean fetchParamsFromStaging = false;
	public boolean eventTimingEnabled = false;
	public boolean enableHttpLogging = false;
	public boolean enableWebViewCache = true;
	public boolean loadOffscreenWebView = false;
	public int logLevel;
	/**
	 * Listener list, event list and handler exist only when eventTimingEnabled was true at
	 * construction; otherwise they stay null and the listener, reset and event-list methods must
	 * not be used.
	 */
	List timingEventListeners;
	private long initializationTime;
	private List sequentialEvents;
	/*
	 * The following URLs will take precedence over the auto-generated URLs.
	 */
	String customParamsUrl = null, customAppWallUrl = null, customBannerUrl = null, customLaunchBeaconUrl = null, customConversionUrl = null;
	private Handler mainThreadHandler;
	
	public Debug(boolean paramsCacheEnabled, boolean actLikeFirstRun, boolean fetchParamsFromStaging, boolean eventTimingEnabled, boolean enableHttpLogging, boolean enableWebViewCache,
			boolean loadOffscreenWebView, int logLevel) {
		super();
		this.paramsCacheEnabled = paramsCacheEnabled;
		this.actLikeFirstRun = actLikeFirstRun;
		this.fetchParamsFromStaging = fetchParamsFromStaging;
		this.eventTimingEnabled = eventTimingEnabled;
		this.enableHttpLogging = enableHttpLogging;
		this.enableWebViewCache = enableWebViewCache;
		this.loadOffscreenWebView = loadOffscreenWebView;
		this.logLevel = logLevel;
		
		if (eventTimingEnabled) {
			sequentialEvents = new ArrayList();
			timingEventListeners = new ArrayList();
			// Handler() binds to the Looper of the constructing thread, so listeners run on the
			// main thread only if this object is built there.
			mainThreadHandler = new Handler();
		}
		
	}

	/**
	 * Returns the most recent start event of the name, or null when it has already been ended.
	 */
	private EventTimingInfo findStartEvent(String name) {
		EventTimingInfo ret = null;
		
		// Searching from the end pairs an end with the most recent start of that name, so repeated
		// start/end pairs of one name each measure their own span. An end found first means that
		// start is already ended; one-time events are passed over.
		for (int i = sequentialEvents.size() - 1; i >= 0; --i) {
			EventTimingInfo info = (EventTimingInfo) sequentialEvents.get(i);
			if (info.name.equals(name) && info.type != EventTimingInfo.Type.ONE_TIME) {
				ret = (info.type == EventTimingInfo.Type.START) ? info : null;
				break;
			}
		}
		
		return ret;
	}
	
	private long getMsSinceMark() {
		// The time is relative to markInitializationTime(); before that is called, the base is 0
		// and values are plain epoch milliseconds.
		return System.currentTimeMillis() - initializationTime;
	}
	
	/**
	 * Add a single timing event.
	 */
	private void recordEvent(final EventTimingInfo info) {
		sequentialEvents.add(info);
		
		// The posted task reads the listener list when it runs, so listeners added or removed
		// before then affect who is notified.
		if (!timingEventListeners.isEmpty()) {
			// notify listeners on main thread
			mainThreadHandler.post(new Runnable()
			{
				@Override
				public void run() {
					// A copy, so a listener may add or remove listeners from its callback.
					for (Iterator it = new ArrayList(timingEventListeners).iterator(); it.hasNext(); ) {
						TimingEventListener listener = (TimingEventListener) it.next();
						listener.onEventAdded(info);
					}
				}
			});
		}
	}
	
	/**
	 * The listener will be notified on the main thread when events are added.
	 */
	public void addTimingEventListener(TimingEventListener listener) {
		timingEventListeners.add(listener);
	}
	
	/**
	 * Get a UrlBuilder that uses any custom URLs that have been specified in place of the generated ones.
	 */
	public UrlBuilder getDebugUrlBuilder(EnvironmentInfo envInfo) {
		return new DebugUrlBuilder(envInfo);
	}
	
	public List getTimingEvents() {
		// This is the live list, not a copy; later events and resetTimingEvents() change what
		// callers hold.
		return sequentialEvents;
	}
	
	public boolean hasDebugUrls() {
		return (customParamsUrl != null) || (customAppWallUrl != null) || (customBannerUrl != null) || (customLaunchBeaconUrl != null) || (customConversionUrl != null);
	}
	
	/**
	 * Set the timebase for event timing.
	 */
	public void markInitializationTime() {
		initializationTime = System.currentTimeMillis();
	}
	
	public void recordEndEvent(String name) {
		// Returning early matters: with timing off, the event list is null.
		if (!eventTimingEnabled) return;
		
		EventTimingInfo startEvent = findStartEvent(name);
		if (startEvent == null) {
			BtLog.log(Log.WARN, String.format("No start event found, name=\"%s\"", name));
		}
		long msSinceMark = getMsSinceMark();
		// The duration is end time minus start time, e.g. a start at 120 ms and an end at 450 ms
		// give 330; -1 means no start was found.
		recordEvent(new EventTimingInfo(EventTimingInfo.Type.END, name, null, msSinceMark,
				(startEvent == null ? -1 : msSinceMark - startEvent.eventTime)));
	}

	public void recordOneTimeEvent(String name) {
		if (!eventTimingEnabled) return;
		recordEvent(new EventTimingInfo(EventTimingInfo.Type.ONE_TIME, name, null, getMsSinceMark()));
	}

	public void recordStartEvent(String name) {
		if (!eventTimingEnabled) return;

		recordEvent(new EventTimingInfo(EventTimingInfo.Type.START, name, null, getMsSinceMark()));
	}
	
	/**
	 * Stop listening to timing event additions.
	 */
	public void removeTimingEventListener(TimingEventListener listener) {
		timingEventListeners.remove(listener);
	}

	public void resetTimingEvents() {
		// Only the events are cleared; the time base from markInitializationTime() is kept.
		sequentialEvents.clear();
	}
	
	/**
	 * Set all debug urls, or set unwanted elements to null.
	 */
	public Debug setDebugUrls(String customParamsUrl, String customAppWallUrl, String customBannerUrl, String customLaunchBeaconUrl, String customConversionUrl) {
		// A null argument leaves that URL to the generated one.
		this.customParamsUrl = customParamsUrl;
		this.customAppWallUrl = customAppWallUrl;
		this.customBannerUrl = customBannerUrl;
		this.customLaunchBeaconUrl = customLaunchBeaconUrl;
		this.customConversionUrl = customConversionUrl;
		
		// Returning this lets a call be chained onto a constructor.
		return this;
	}
	
	/**
	 * If a debug URL has been specified, use it in place of the automatically generated URL.
	 */
	class DebugUrlBuilder extends UrlBuilder {

		public DebugUrlBuilder(EnvironmentInfo envInfo) {
			super(envInfo);
		}

		@Override
		public String getAppWallUrl(ParamsFile paramsFile, boolean includeHeader) {
			return (customAppWallUrl != null ? customAppWallUrl : super.getAppWallUrl(paramsFile, includeHeader));
		}

		@Override
		public String getBannerUrl(ParamsFile paramsFile) {
			return (customBannerUrl != null ? customBannerUrl : super.getBannerUrl(paramsFile));
		}

		@Override
		public String getConversionUrl(ParamsFile paramsFile, String conversionId) {
			return (customConversionUrl != null ? customConversionUrl : super.getConversionUrl(paramsFile, conversionId));
		}

		@Override
		public String getLaunchBeaconUrl(ParamsFile paramsFile) {
			return (customLaunchBeaconUrl != null ? customLaunchBeaconUrl : super.getLaunchBeaconUrl(paramsFile));
		}

		@Override
		public String getParamsUrl() {
			return (customParamsUrl != null ? customParamsUrl : super.getParamsUrl());
		}
	}

}
