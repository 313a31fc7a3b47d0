/*
 * Keeps a list of observers without duplicates and calls each of them, in order and on the
 * caller's thread, with the same data.
 */
package com.veltanor.utils.observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each change to every registered observer.
 */
public class ChangeNotifier {
	/**
	 * Copy-on-write lets an observer add or remove observers during notifyObservers without an
	 * exception, and the loop sees the list as it was when it began.
	 */
	private final List<ChangeObserver> observers = new CopyOnWriteArrayList<ChangeObserver>();

	public void addObserver(ChangeObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void removeObserver(ChangeObserver observer) {
		observers.remove(observer);
	}

	public void notifyObservers(Object data) {
		for (ChangeObserver observer : observers) {
			observer.onObserverChange(data);
		}
	}
}
