/*
 * Delivers named notifications to java.util.Observer instances. registerObserver files an observer
 * under a name, keeping one Observable per name. postNotification looks that Observable up, wraps
 * the name and payload in an INotification and pushes it through. The name map is guarded by the
 * singleton's monitor, and observers are notified outside that lock.
 */
package com.zenvetix.tonglou.app;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Notifications by name (see INotificationNames). Observers get an INotification in
 * Observer.update, always on the main thread: a post from another thread is handed over to it.
 */
public class NotificationCenter {

	public interface INotification {
		String getName();

		Object getObejct();
	}

	private static class NameObservable extends Observable {
		void post(INotification notification) {
			// setChanged must come first, because Observable.notifyObservers delivers nothing
			// unless the changed flag is set.
			setChanged();
			notifyObservers(notification);
		}
	}

	private static NotificationCenter instance = new NotificationCenter();

	private final Map<String, NameObservable> observables = new HashMap<String, NameObservable>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static NotificationCenter getInstance() {
		return instance;
	}

	public synchronized void registerObserver(Observer observer, String name) {
		NameObservable observable = observables.get(name);
		if (observable == null) {
			observable = new NameObservable();
			observables.put(name, observable);
		}
		observable.addObserver(observer);
	}

	/**
	 * Removes the observer from every name it was registered under, not just one.
	 */
	public synchronized void removeObserver(Observer observer) {
		for (NameObservable observable : observables.values()) {
			observable.deleteObserver(observer);
		}
	}

	public void postNotification(final String name, final Object object) {
		final NameObservable observable;
		synchronized (this) {
			// Only the map lookup holds the lock; the notification itself runs without it.
			observable = observables.get(name);
		}
		// A name nobody registered for is dropped silently and nothing is queued.
		if (observable == null) {
			return;
		}
		final INotification notification = new INotification() {
			@Override
			public String getName() {
				return name;
			}

			@Override
			public Object getObejct() {
				return object;
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			observable.post(notification);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					observable.post(notification);
				}
			});
		}
	}
}
