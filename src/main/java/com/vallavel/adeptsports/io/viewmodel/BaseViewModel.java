/*
 * Keeps the observer list that the view models share and gives subclasses a snapshot of it to
 * dispatch their messages on.
 */
package com.vallavel.adeptsports.io.viewmodel;

import com.vallavel.shared.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseViewModel {

    private static final String TAG = LogUtils.makeLogTag(BaseViewModel.class);

    private final Object MUTEX= new Object();

    protected List<BaseViewModelObserver> mObservers;

    public BaseViewModel() {
        mObservers = new ArrayList<BaseViewModelObserver>();
    }

    /**
     * Rejects null with a NullPointerException and ignores an observer already in the list, as
     * judged by equals.
     */
    public void registerObserver(BaseViewModelObserver o) {
        if (o == null) {
            throw new NullPointerException("Null Observer");
        }
        synchronized (MUTEX) {
            if (!mObservers.contains(o)) {
                mObservers.add(o);
            }
        }
    }

    public void unregisterObserver(BaseViewModelObserver o) {
        synchronized (MUTEX) {
            mObservers.remove(o);
        }
    }

    /**
     * Copies the list under MUTEX so observers can register or unregister during a callback
     * without disturbing a loop over the list. The base version dispatches nothing and only
     * returns the copy.
     */
    public List<BaseViewModelObserver> notifyObservers(int messageId) {
        List<BaseViewModelObserver> observersLocal = null;
        synchronized (MUTEX) {
            observersLocal = new ArrayList<BaseViewModelObserver>(mObservers);
        }
        return observersLocal;
    }

    public interface BaseViewModelObserver {
    }
}
