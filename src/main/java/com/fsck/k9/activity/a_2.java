package com.fsck.k9.activity;

import android.content.Context;

import com.fsck.k9.b_2;
import com.fsck.k9.c_2;
import com.fsck.k9.f.o;
import com.fsck.k9.g.j;

import java.util.List;

/** Listens to the messaging controller; every callback does nothing unless overridden. */
public class a_2 {
    /** Some status changed. */
    public void a() {}

    /** Listing the account's folders started. */
    public void a(com.fsck.k9.a_2 account) {}

    /** The account's local size changed from oldSize to newSize. */
    public void a(com.fsck.k9.a_2 account, long oldSize, long newSize) {}

    /** The server work on a folder (expunge) ended. */
    public void a(com.fsck.k9.a_2 account, String folder) {}

    /** A folder's unread count changed. */
    public void a(com.fsck.k9.a_2 account, String folder, int unread) {}

    /** Synchronizing a folder finished. */
    public void a(com.fsck.k9.a_2 account, String folder, int totalMessages, int newMessages) {}

    /** A message arrived during a sync. */
    public void a(com.fsck.k9.a_2 account, String folder, o message) {}

    /** Synchronizing a folder failed. */
    public void a(com.fsck.k9.a_2 account, String folder, String message) {}

    /** Push for a folder went on or off. */
    public void a(com.fsck.k9.a_2 account, String folder, boolean pushActive) {}

    /** The account's folders. */
    public void a(com.fsck.k9.a_2 account, List<j> folders) {}

    /** The account's statistics. */
    public void a(c_2 account, b_2 stats) {}

    /** Listing the account's folders finished. */
    public void b(com.fsck.k9.a_2 account) {}

    /** Synchronizing a folder started. */
    public void b(com.fsck.k9.a_2 account, String folder) {}

    /** A new message was stored in a folder. */
    public void b(com.fsck.k9.a_2 account, String folder, o message) {}

    /** The trash was emptied. */
    public void c(com.fsck.k9.a_2 account) {}

    /** Sending the outbox finished. */
    public void d(com.fsck.k9.a_2 account) {}

    /** Sending the outbox started. */
    public void e(com.fsck.k9.a_2 account) {}

    /** Sending the outbox failed. */
    public void f(com.fsck.k9.a_2 account) {}

    /** The screen holding this listener resumed. */
    public void b(Context context) {}

    /** The screen holding this listener paused. */
    public void c(Context context) {}
}
