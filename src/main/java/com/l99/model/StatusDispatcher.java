/*
 * Sends a status and show flag to each StatusListener in a static set, calling onStatusZero,
 * onStatusOne or onStatusTwo for 0, 1 or 2 and ignoring other codes.
 */
package com.l99.model;

import com.l99.interfaces.StatusListener;

import java.util.HashSet;

public class StatusDispatcher {

	private static HashSet<StatusListener> listeners = new HashSet<StatusListener>();

	public synchronized static void dispatchStatus(int status,boolean show) {
		if (listeners != null && !listeners.isEmpty())
			for (StatusListener l : listeners) {
				switch (status) {
				case 0:
					l.onStatusZero(show);
					break;
				case 1:
					l.onStatusOne(show);
					break;
				case 2:
					l.onStatusTwo(show);
					break;
				default:
					break;
				}
			}
	}
}
