package com.fsck.k9.g;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Which storage is mounted. The local stores live in the app's internal storage. */
public class t {
    public interface c {
        /** The storage with this id became unavailable. */
        void a(String providerId);

        /** The storage with this id is available again. */
        void b(String providerId);
    }

    private static t instance;
    private Context app;
    /**
     * Copy-on-write, so listeners may be added or removed during a dispatch without a lock.
     */
    private final Set<c> listeners = new CopyOnWriteArraySet<>();
    private final Set<String> unavailable = new HashSet<>();

    public static synchronized t a(Context context) {
        // A different application context makes a new instance; listeners and states kept by the
        // old one stay with it.
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new t();
            instance.app = context.getApplicationContext();
        }
        return instance;
    }

    public void a(c listener) { listeners.add(listener); }

    public void b(c listener) { listeners.remove(listener); }

    public synchronized boolean isAvailable(String providerId) { return !unavailable.contains(providerId); }

    /** Called when storage is unmounted or mounted again. */
    public void setAvailable(String providerId, boolean available) {
        synchronized (this) {
            // remove or add returns false when the state is already the one asked for, so each
            // change is announced once.
            if (available ? !unavailable.remove(providerId) : !unavailable.add(providerId)) {
                return;
            }
        }
        // Listeners are called outside the lock.
        for (c listener : listeners) {
            if (available) {
                listener.b(providerId);
            } else {
                listener.a(providerId);
            }
        }
    }
}
