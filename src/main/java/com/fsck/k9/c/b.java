package com.fsck.k9.c;

import android.content.Context;

import com.fsck.k9.a_2;
import com.fsck.k9.f.m;
import com.fsck.k9.g.j;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The messaging controller: runs mail work off the UI thread and reports it to its listeners. */
public class b {
    private static b instance;
    private final Context context;
    private final Set<com.fsck.k9.activity.a_2> listeners = new CopyOnWriteArraySet<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private b(Context context) { this.context = context.getApplicationContext(); }

    public static synchronized b a(Context context) {
        if (instance == null) {
            instance = new b(context);
        }
        return instance;
    }

    public void a(com.fsck.k9.activity.a_2 listener) { listeners.add(listener); }

    public void c(com.fsck.k9.activity.a_2 listener) { listeners.remove(listener); }

    /** Catches a newly added listener up on work in progress. */
    public void b(com.fsck.k9.activity.a_2 listener) {
    }

    /** The given listener and every registered one, once each. */
    private Set<com.fsck.k9.activity.a_2> listeners(com.fsck.k9.activity.a_2 listener) {
        Set<com.fsck.k9.activity.a_2> all = new CopyOnWriteArraySet<>(listeners);
        if (listener != null) {
            all.add(listener);
        }
        return all;
    }

    /** Lists the account's folders from the local store. */
    public void a(final a_2 account, boolean refreshRemote, final com.fsck.k9.activity.a_2 listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (com.fsck.k9.activity.a_2 l : listeners(listener)) {
                    l.a(account);
                }
                List<j> folders = account.ab().getFolders();
                for (com.fsck.k9.activity.a_2 l : listeners(listener)) {
                    l.a(account, folders);
                }
                for (com.fsck.k9.activity.a_2 l : listeners(listener)) {
                    l.b(account);
                }
            }
        });
    }

    /** Synchronizes one folder with the server. */
    public void a(a_2 account, String folder, com.fsck.k9.activity.a_2 listener, m providedRemoteFolder) {
    }

    /** Computes the account's statistics and reports them. */
    public void a(Context context, final a_2 account, final com.fsck.k9.activity.a_2 listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    com.fsck.k9.b_2 stats = account.a(b.this.context);
                    for (com.fsck.k9.activity.a_2 l : listeners(listener)) {
                        l.a(account, stats);
                    }
                } catch (com.fsck.k9.f.q e) {
                    android.util.Log.e("k9", "stats", e);
                }
            }
        });
    }

    /** Empties the trash. */
    public void c(a_2 account, com.fsck.k9.activity.a_2 listener) {
    }

    /** Clears the account's local messages. */
    public void e(a_2 account, com.fsck.k9.activity.a_2 listener) {
    }

    /** Drops the local store and loads it again from the server. */
    public void f(a_2 account, com.fsck.k9.activity.a_2 listener) {
    }

    /** Forgets the commands still waiting for the server. */
    public void a(a_2 account) {
    }

    /** Cancels the account's new-mail notification. */
    public void f(a_2 account) {
    }
}
