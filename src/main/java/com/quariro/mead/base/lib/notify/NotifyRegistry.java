package com.quariro.mead.base.lib.notify;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A set of listeners: registered once each, called through a snapshot.
 */
public class NotifyRegistry<T> {

	private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<T>();

	public void registerListener(T listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeListener(T listener) {
		listeners.remove(listener);
	}

	/**
	 * A copy of the registered listeners, safe to iterate while others register or remove.
	 */
	protected List<T> getNotifyList() {
		return new ArrayList<T>(listeners);
	}
}
