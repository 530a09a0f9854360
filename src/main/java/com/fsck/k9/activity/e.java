/*
 * Holds one folder's row data for list display, filled from a folder object and its account. It
 * also picks a folder's icon by which of the account's special folders its id matches. Rows are
 * equal by a and sort by b.
 */
package com.fsck.k9.activity;

import android.content.Context;

import com.fsck.k9.a_2;
import com.fsck.k9.g.j;
import com.orangefo.email.R;

/** A folder row: a server id, b display name, c last checked, d unread, e flagged, f loading, g status, i folder, j push. */
public class e implements Comparable<e> {
    public String a, b, g;
    public long c;
    /**
     * Both stay -1 until a count is set. a(...) sets d but leaves e as it was.
     */
    public int d = -1, e = -1;
    public boolean f, j;
    public j i;

    public e() {
    }

    public e(Context context, j folder, a_2 account, int unreadCount) {
        a(context, folder, account, unreadCount);
    }

    /**
     * a is set first because b is derived from it. An id matching account.e() in any case becomes
     * the localized inbox name, the outbox constant becomes "Outbox", and any other id is kept.
     */
    public void a(Context context, j folder, a_2 account, int unreadCount) {
        i = folder;
        a = folder.i();
        b = a.equalsIgnoreCase(account.e()) ? context.getString(R.string.special_mailbox_name_inbox)
                : a_2.OUTBOX.equals(a) ? "Outbox" : a;
        c = folder.getLastUpdate();
        g = folder.getStatus();
        d = unreadCount;
    }

    /** The folder's icon by its role in the account. */
    public static int a(a_2 account, String serverId) {
        // The checks run in order and the first match wins. A null id gets the plain icon before
        // any equals call could throw.
        if (serverId == null) {
            return R.drawable.ic_folder;
        } else if (serverId.equals(account.e())) {
            return R.drawable.ic_folder_inbox;
        } else if (serverId.equals(account.getSentFolderName())) {
            return R.drawable.ic_folder_sent;
        } else if (serverId.equals(account.g())) {
            return R.drawable.ic_folder_drafts;
        } else if (serverId.equals(account.h())) {
            return R.drawable.ic_folder_trash;
        } else if (serverId.equals(account.getSpamFolderName())) {
            return R.drawable.ic_folder_spam;
        } else if (serverId.equals(account.getArchiveFolderName())) {
            return R.drawable.ic_folder_archive;
        } else if (serverId.equals(account.f())) {
            return R.drawable.ic_folder_outbox;
        }
        return R.drawable.ic_folder;
    }

    @Override
    public boolean equals(Object o) {
        // A row with a null a equals no row.
        return o instanceof e && a != null && a.equals(((e) o).a);
    }

    @Override
    public int hashCode() { return a == null ? 0 : a.hashCode(); }

    @Override
    public int compareTo(e other) {
        // Sorts ignoring case, then breaks ties by exact comparison, so "Inbox" comes before
        // "inbox" because capitals sort first.
        int result = b.compareToIgnoreCase(other.b);
        return result != 0 ? result : b.compareTo(other.b);
    }
}
