/*
 * Immutable value object; its fields are public and final and are set once by the constructors.
 */
package com.seldania.sdk.util;

/**
 * One timing event recorded by {@link Debug}: times are milliseconds since the
 * initialization mark; duration is set for END events (-1 when no start was found).
 */
public class EventTimingInfo {

	public enum Type {
		START,
		END,
		ONE_TIME
	}

	public final Type type;
	public final String name;
	public final String details;
	public final long eventTime;
	public final long duration;

	public EventTimingInfo(Type type, String name, String details, long eventTime) {
		// Without an explicit duration, the event records 0.
		this(type, name, details, eventTime, 0);
	}

	public EventTimingInfo(Type type, String name, String details, long eventTime, long duration) {
		this.type = type;
		this.name = name;
		this.details = details;
		this.eventTime = eventTime;
		this.duration = duration;
	}
}
