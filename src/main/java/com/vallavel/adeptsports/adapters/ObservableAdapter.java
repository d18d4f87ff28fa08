/*
 * Contract for adapters that can detach their registered observer.
 */
package com.vallavel.adeptsports.adapters;

public interface ObservableAdapter {

	public void removeObserver();
}
