/*
 * Keeps one daemon Watch thread per pushed folder in the static watches list, which is guarded by
 * its own lock. b rebuilds that list on a new thread: it ends and drops every running watch, then
 * starts one for each listed folder that passes pushed and is not OUTBOX. Each Watch loops: it
 * connects, opens its folder read-only and waits in IDLE, calling a on com.fsck.k9.c.b with the
 * folder whenever the message count has changed.
 */
package com.fsck.k9.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fsck.k9.a_2;
import com.fsck.k9.f.m;
import com.fsck.k9.g.j;

import org.eclipse.angus.mail.imap.IMAPFolder;

import jakarta.mail.Folder;
import jakarta.mail.Store;

import java.util.ArrayList;
import java.util.List;

/** Push: a thread per pushed folder waits in IMAP IDLE and synchronizes the folder when mail comes. */
public class MailService extends Service {
    private static final List<Watch> watches = new ArrayList<>();

    /** Restarts push for the folders whose push class the account's push mode takes. */
    public static void b(Context context, Integer requestId) {
        Context app = context.getApplicationContext();
        new Thread(() -> {
            // The lock keeps two overlapping calls from both starting watches for the same
            // folders.
            synchronized (watches) {
                watches.forEach(Watch::end);
                watches.clear();
                for (a_2 account : com.fsck.k9.k.a(app).b()) {
                    // An account without a store has no folders yet; making one here would race its upgrade check.
                    for (j folder : account.ab().exists() ? account.ab().getFolders() : new ArrayList<j>()) {
                        if (pushed(account.R(), folder.getPushClass()) && !a_2.OUTBOX.equals(folder.i())) {
                            Watch watch = new Watch(app, account, folder.i());
                            watches.add(watch);
                            watch.start();
                        }
                    }
                }
            }
        }).start();
    }

    private static boolean pushed(a_2.c mode, m.a_2 type) {
        // ALL pushes every class and NONE pushes none; otherwise FIRST_CLASS is always pushed,
        // SECOND_CLASS only under FIRST_AND_SECOND_CLASS and NO_CLASS only under NOT_SECOND_CLASS,
        // so mode FIRST_AND_SECOND_CLASS with type NO_CLASS gives false.
        return mode == a_2.c.ALL || mode != a_2.c.NONE && (type == m.a_2.FIRST_CLASS
                || type == m.a_2.SECOND_CLASS && mode == a_2.c.FIRST_AND_SECOND_CLASS
                || type == m.a_2.NO_CLASS && mode == a_2.c.NOT_SECOND_CLASS);
    }

    private static class Watch extends Thread {
        Context context;
        a_2 account;
        String folder;
        /**
         * Volatile because end reads it on a different thread from run, which sets it.
         */
        volatile Folder open;

        Watch(Context context, a_2 account, String folder) {
            this.context = context;
            this.account = account;
            this.folder = folder;
            // A daemon thread, so these threads do not keep the process alive.
            setDaemon(true);
        }

        @Override
        public void run() {
            // Connections time out and are made again; the count tells of mail that came meanwhile.
            for (int known = -1; !isInterrupted(); ) {
                try (Store store = com.fsck.k9.c.MailServer.imap(account)) {
                    IMAPFolder remote = (IMAPFolder) store.getFolder(folder);
                    remote.open(Folder.READ_ONLY);
                    open = remote;
                    report(!isInterrupted());
                    while (!isInterrupted()) {
                        // The first count after start only sets known; each later count is
                        // compared with the one taken before the last IDLE.
                        if (known != -1 && known != remote.getMessageCount()) {
                            com.fsck.k9.c.b.a(context).a(account, folder, null, null);
                        }
                        known = remote.getMessageCount();
                        remote.idle(true);
                    }
                } catch (Exception e) {
                    Log.w("k9", "push of " + folder, e);
                    // Waits 5 seconds before reconnecting; parkNanos returns early on an
                    // interrupt, so end stops the loop without the full wait.
                    java.util.concurrent.locks.LockSupport.parkNanos(5000000000L);
                }
            }
        }

        /** Closing the folder ends its IDLE. */
        void end() {
            interrupt();
            report(false);
            try {
                // open is null before the first connection, and close then throws, which the empty
                // catch absorbs.
                open.close(false);
            } catch (Exception notOpenYet) {
            }
        }

        void report(boolean on) {
            com.fsck.k9.c.b.a(context).reportPush(account, folder, on);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
