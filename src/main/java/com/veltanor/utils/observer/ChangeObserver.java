/*
 * Receives the data from each ChangeNotifier.notifyObservers call.
 */
package com.veltanor.utils.observer;

public interface ChangeObserver {
	void onObserverChange(Object data);
}
