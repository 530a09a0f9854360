/*
 * Coordinates mail work for accounts: listing folders, mirroring a folder's newest messages from
 * the IMAP server, sending the outbox over SMTP, moving, flagging and deleting messages, and
 * posting new-mail notifications. Local store changes for user actions happen at once on the
 * caller's thread. Server work is queued on one background thread, so jobs run one at a time in
 * the order submitted. Server changes go through remote, which first replays the account's waiting
 * commands and keeps the new one in pending_commands when the server can't be reached. Results go
 * to every registered listener plus the one passed to each call.
 */
package com.fsck.k9.c;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.fsck.k9.a_2;
import com.fsck.k9.f.m;
import com.fsck.k9.f.o;
import com.fsck.k9.f.q;
import com.fsck.k9.g.LocalStore;
import com.fsck.k9.g.j;

import jakarta.mail.*;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.search.*;

import java.io.IOException;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/** The messaging controller: runs mail work off the UI thread and reports it to its listeners. */
public class b {
    /**
     * At most this many of the newest messages are mirrored. With 1000 on the server that is
     * numbers 751 to 1000; with 100 it is all of them.
     */
    private static final int SYNC_WINDOW = 250;
    /**
     * This list runs parallel to FLAGS: index i names the local column for FLAGS[i]. run maps a
     * command name through this list to its IMAP flag, so "flagged" becomes FLAGGED. Changing
     * either list's order breaks both directions.
     */
    private static final List<String> COLUMNS = Arrays.asList("read", "flagged", "answered");
    private static final Flags.Flag[] FLAGS = {Flags.Flag.SEEN, Flags.Flag.FLAGGED, Flags.Flag.ANSWERED};
    private static b instance;
    private final Context context;
    /**
     * A copy-on-write set lets listeners register and unregister while the background thread
     * reports.
     */
    private final Set<com.fsck.k9.activity.a_2> listeners = new CopyOnWriteArraySet<>();
    /**
     * There is one thread, so a replay, a sync and a queued command never overlap and they run in
     * the order queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Unread messages announced by each account's notification, by account uuid. */
    private final Map<String, Integer> notified = new ConcurrentHashMap<>();
    /**
     * Holds the account and folder being synchronized, or null. It is volatile because the
     * background thread writes it and b(listener) reads it from the caller's thread.
     */
    private volatile Pair<a_2, String> syncing;

    /**
     * Keeps only the application context, so the shared controller holds no activity.
     */
    private b(Context context) { this.context = context.getApplicationContext(); }

    /** One controller per application instance. */
    public static synchronized b a(Context context) {
        // A different application context gets a new controller, which starts with no listeners.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new b(context);
        }
        return instance;
    }

    public void a(com.fsck.k9.activity.a_2 listener) { listeners.add(listener); }

    public void c(com.fsck.k9.activity.a_2 listener) { listeners.remove(listener); }

    /** Catches a newly added listener up on work in progress. */
    public void b(com.fsck.k9.activity.a_2 listener) {
        // The field is read once, so the pair can't turn null between the check and its use.
        Pair<a_2, String> running = syncing;
        if (running != null) {
            listener.b(running.first, running.second);
        }
    }

    /** Calls every registered listener and the given one, once each; one failing stops no other. */
    private void report(com.fsck.k9.activity.a_2 listener, Consumer<com.fsck.k9.activity.a_2> call) {
        // The copy lets the passed listener join for this call only. Because it is a set, a
        // listener that is already registered is still called only once.
        Set<com.fsck.k9.activity.a_2> all = new CopyOnWriteArraySet<>(listeners);
        if (listener != null) {
            all.add(listener);
        }
        for (com.fsck.k9.activity.a_2 l : all) {
            try {
                call.accept(l);
            } catch (RuntimeException e) {
                Log.e("k9", "listener failed", e);
            }
        }
    }

    /** Tells the listeners that push for a folder went on or off. */
    public void reportPush(a_2 account, String folder, boolean on) {
        report(null, l -> l.a(account, folder, on));
    }

    /** Logs in to the account's IMAP server and authenticates to its SMTP server. */
    public void checkSettings(a_2 account) throws q {
        // Runs on the caller's thread and blocks until both servers answer. An IMAP failure stops
        // before SMTP is tried, and either failure comes out as q carrying the server's message.
        try {
            MailServer.imap(account).close();
            MailServer.smtp(account).close();
        } catch (MessagingException e) {
            throw new q(message(e), e);
        }
    }

    private static String message(Exception e) {
        // Falls back to the class name, such as "MessagingException", when the exception carries
        // no message.
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }

    /** Lists the account's folders, first from the server when refreshRemote. */
    public void a(final a_2 account, boolean refreshRemote, final com.fsck.k9.activity.a_2 listener) {
        executor.execute(() -> {
            // Listeners hear the start, then the folder list, then the end, all on the background
            // thread. A failed server listing is only logged, and the local list is still
            // reported.
            report(listener, l -> l.a(account));
            account.ab().c(a_2.OUTBOX).getId(); // makes its row
            if (refreshRemote) {
                try {
                    listRemoteFolders(account);
                } catch (MessagingException e) {
                    Log.e("k9", "listing folders of " + account.s(), e);
                }
            }
            List<j> folders = account.ab().getFolders();
            report(listener, l -> l.a(account, folders));
            report(listener, l -> l.b(account));
        });
    }

    private void listRemoteFolders(a_2 account) throws MessagingException {
        Set<String> remote = new HashSet<>();
        try (Store store = MailServer.imap(account)) {
            // Only folders that can hold messages are kept, so pure containers are not mirrored.
            for (Folder folder : store.getDefaultFolder().list("*")) {
                if ((folder.getType() & Folder.HOLDS_MESSAGES) != 0) {
                    remote.add(folder.getFullName());
                }
            }
        }
        LocalStore local = account.ab();
        for (j folder : local.getFolders()) {
            // remove both tests each local folder and strikes it from remote, so what stays in
            // remote is new. The outbox exists only locally and is kept. For example, with server
            // {INBOX, Sent} and local {INBOX, Old, Outbox}, Old is deleted and Sent is created.
            if (!remote.remove(folder.i()) && !a_2.OUTBOX.equals(folder.i())) {
                local.deleteFolder(folder.i());
            }
        }
        for (String name : remote) {
            local.c(name).getId();
        }
    }

    /** Synchronizes one folder with the server. */
    public void a(final a_2 account, final String folder, final com.fsck.k9.activity.a_2 listener,
                  m providedRemoteFolder) {
        executor.execute(() -> {
            // Waiting commands go first, so the server already reflects local changes before it is
            // mirrored back.
            replay(account);
            synchronize(account, folder, listener);
        });
    }

    private void synchronize(a_2 account, String folder, com.fsck.k9.activity.a_2 listener) {
        // Runs on the background thread, whether it is queued by a or called from run.
        syncing = Pair.create(account, folder);
        report(listener, l -> l.b(account, folder));
        j local = account.ab().c(folder);
        try {
            // The outbox has no server folder, so it only gets its status cleared and its time
            // updated. counts[0] counts new messages and counts[1] new unread ones.
            int[] counts = a_2.OUTBOX.equals(folder) ? new int[2] : download(account, local, listener);
            local.setStatus(null);
            local.setLastUpdate(System.currentTimeMillis());
            if (counts[1] > 0 && folder.equals(account.e()) && account.notifyNewMail) {
                // The count adds to what the account's notification already shows: 2 announced
                // earlier and 3 now give "5 new messages", until f(account) resets it.
                notifyNewMail(account, notified.merge(account.r(), counts[1], Integer::sum));
            }
            int total = local.getMessageCount(), unread = local.f();
            report(listener, l -> l.a(account, folder, total, counts[0]));
            report(listener, l -> l.a(account, folder, unread));
        } catch (MessagingException | RuntimeException e) {
            // Runtime failures are caught too, so any failure becomes the folder's status and
            // reaches the listeners.
            Log.e("k9", "synchronizing " + folder, e);
            String error = message(e);
            local.setStatus(error);
            report(listener, l -> l.a(account, folder, error));
        } finally {
            // Cleared however the sync ends, so later listeners aren't told about a finished sync.
            syncing = null;
        }
    }

    /**
     * Mirrors the newest messages of the server's folder into the local one and returns the counts
     * of new and of new unread messages.
     */
    private int[] download(a_2 account, j local, com.fsck.k9.activity.a_2 listener) throws MessagingException {
        try (Store store = MailServer.imap(account)) {
            Folder remote = store.getFolder(local.i());
            remote.open(Folder.READ_ONLY);
            int count = remote.getMessageCount();
            Map<String, Long> stored = local.getUids();
            // An empty folder passes an empty array instead of asking for message numbers 1 to 0.
            int[] counts = mirror(account, local, remote, count == 0 ? new Message[0]
                    : remote.getMessages(Math.max(1, count - SYNC_WINDOW + 1), count), stored, listener);
            // What is left the server no longer has, or holds beyond the window the store mirrors.
            stored.keySet().forEach(local::deleteMessage);
            return counts;
        }
    }

    /** Stores what stored (uid to id; found ones go out) lacks and updates the others' flags. */
    private int[] mirror(a_2 account, j local, Folder remote, Message[] messages, Map<String, Long> stored,
                         com.fsck.k9.activity.a_2 listener) throws MessagingException {
        // A first, small fetch gets only uids and flags. The full envelope is fetched later, and
        // only for messages not stored yet.
        FetchProfile profile = new FetchProfile();
        profile.add(UIDFolder.FetchProfileItem.UID);
        profile.add(FetchProfile.Item.FLAGS);
        remote.fetch(messages, profile);
        List<Message> fresh = new ArrayList<>();
        for (Message message : messages) {
            // The cast holds because the folders come from an IMAP store.
            String uid = String.valueOf(((UIDFolder) remote).getUID(message));
            // remove tests and strikes the uid in one step, so what download finds left in stored
            // are the messages to delete.
            if (stored.remove(uid) != null) {
                updateFlags(local, local.getMessage(uid), message);
            } else {
                fresh.add(message);
            }
        }
        messages = fresh.toArray(new Message[0]);
        profile = new FetchProfile();
        profile.add(FetchProfile.Item.ENVELOPE);
        profile.add(FetchProfile.Item.CONTENT_INFO);
        profile.add(FetchProfile.Item.SIZE);
        // A named header can be fetched along with the envelope, so read needn't ask the server
        // once per message.
        profile.add("In-Reply-To");
        remote.fetch(messages, profile);
        int[] counts = new int[2];
        for (Message message : messages) {
            o fetched = read(message, String.valueOf(((UIDFolder) remote).getUID(message)), local.i());
            local.storeMessage(fetched);
            counts[0]++;
            counts[1] += fetched.read ? 0 : 1;
            // Each stored message is reported as it arrives, so lists can grow while a sync runs.
            report(listener, l -> l.b(account, local.i(), fetched));
        }
        return counts;
    }

    private static void updateFlags(j local, o stored, Message message) throws MessagingException {
        // The values are kept in FLAGS order, and only flags that differ are written, set to the
        // server's value. For example, a message that is unread locally but SEEN on the server
        // gets "read" set to true.
        boolean[] was = {stored.read, stored.flagged, stored.answered};
        for (int i = 0; i < FLAGS.length; i++) {
            if (was[i] != message.isSet(FLAGS[i])) {
                local.setFlag(stored.uid, COLUMNS.get(i), !was[i]);
            }
        }
    }

    private static o read(Message message, String uid, String folder) throws MessagingException {
        o result = new o();
        result.uid = uid;
        result.folder = folder;
        result.subject = message.getSubject();
        result.from = InternetAddress.toUnicodeString(message.getFrom());
        result.to = InternetAddress.toUnicodeString(message.getRecipients(Message.RecipientType.TO));
        result.cc = InternetAddress.toUnicodeString(message.getRecipients(Message.RecipientType.CC));
        // The date falls back from sent, to received, to the current time.
        Date date = message.getSentDate() != null ? message.getSentDate() : message.getReceivedDate();
        result.date = date != null ? date.getTime() : System.currentTimeMillis();
        result.messageId = ((MimeMessage) message).getMessageID();
        String[] inReplyTo = message.getHeader("In-Reply-To");
        // Only the first In-Reply-To header is kept.
        result.inReplyTo = inReplyTo != null ? inReplyTo[0].trim() : null;
        result.read = message.isSet(Flags.Flag.SEEN);
        result.flagged = message.isSet(Flags.Flag.FLAGGED);
        result.answered = message.isSet(Flags.Flag.ANSWERED);
        // getSize gives -1 when the size is unknown, and that is stored as 0.
        result.size = Math.max(0, message.getSize());
        String[] text = new String[2];
        try {
            // An unreadable body is only logged. The attachment count keeps its default, and text
            // keeps whatever walk found before the failure.
            result.attachmentCount = walk(message, text);
        } catch (IOException e) {
            Log.w("k9", "unreadable body of " + uid, e);
        }
        // Plain text is preferred over text taken from html.
        result.text = text[0] != null ? text[0] : text[1];
        return result;
    }

    /** Counts a part's attachments, keeping its first plain text in text[0] and first html text in text[1]. */
    private static int walk(Part part, String[] text) throws MessagingException, IOException {
        // Recurses through nested multiparts and adds up their attachments.
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            int attachments = 0;
            for (int i = 0; i < multipart.getCount(); i++) {
                attachments += walk(multipart.getBodyPart(i), text);
            }
            return attachments;
        }
        // A part with attachment disposition or a file name counts as an attachment, and its text
        // is not read even when it is text.
        if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || part.getFileName() != null) {
            return 1;
        }
        if (part.isMimeType("text/plain") && text[0] == null) {
            text[0] = String.valueOf(part.getContent());
        } else if (part.isMimeType("text/html") && text[1] == null) {
            // Strips script and style blocks with their content, turns every other tag into a
            // space and decodes five entities. &amp; is decoded last, so "&amp;lt;" ends as "&lt;"
            // rather than "<". Runs of spaces and tabs shrink to one while line breaks stay.
            text[1] = String.valueOf(part.getContent()).replaceAll("(?is)<(script|style)\\b.*?</\\1>", "")
                    .replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replace("&lt;", "<")
                    .replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&")
                    .replaceAll("[ \\t]+", " ").trim();
        }
        return 0;
    }

    private void notifyNewMail(a_2 account, int count) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel, and creating an existing channel again does
        // not reset it.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("mail", "Mail",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "mail");
        } else {
            builder = new Notification.Builder(context);
        }
        // account.O() is both the request code and the notification id. Each account therefore
        // keeps one notification, which each new count replaces and f(account) can cancel.
        PendingIntent open = PendingIntent.getActivity(context, account.O(),
                drabevio.DrawerActivity.createAccountIntent(context, account, false),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(account.O(), builder.setSmallIcon(com.orangefo.email.R.drawable.ic_launcher)
                .setContentTitle(account.s()).setContentText(count + (count == 1 ? " new message" : " new messages"))
                .setContentIntent(open).setAutoCancel(true).build());
    }

    /** Computes the account's statistics and reports them. */
    public void a(Context context, final a_2 account, final com.fsck.k9.activity.a_2 listener) {
        executor.execute(() -> {
            try {
                // Runs on the background thread with the controller's own context. A q failure is
                // logged and nothing is reported.
                com.fsck.k9.b_2 stats = account.a(b.this.context);
                report(listener, l -> l.a(account, stats));
            } catch (q e) {
                Log.e("k9", "stats", e);
            }
        });
    }

    /**
     * Moves, or with copy copies, messages to another folder of the account: at once in the local
     * store, then on the server; what can't reach the server waits as a pending command.
     */
    public void moveMessages(a_2 account, String folder, List<String> uids, String destination, boolean copy,
                             com.fsck.k9.activity.a_2 listener) {
        // The local move and the unread counts for both folders happen on the caller's thread, and
        // only the server part is queued. Uids travel space-separated, so [12, 15] becomes "12
        // 15", which byUid splits again.
        account.ab().c(folder).moveMessages(uids, account.ab().c(destination), copy);
        changed(account, listener, folder, destination);
        remote(account, copy ? "copy" : "move", folder, String.join(" ", uids), destination);
    }

    /** Moves messages to the trash; in the trash they are deleted for good. */
    public void deleteMessages(a_2 account, String folder, List<String> uids, com.fsck.k9.activity.a_2 listener) {
        // In a folder equal to account.h(), messages are deleted outright; from any other folder
        // they are moved there.
        if (folder.equals(account.h())) {
            uids.forEach(account.ab().c(folder)::deleteMessage);
            changed(account, listener, folder);
            remote(account, "delete", folder, String.join(" ", uids), null);
        } else {
            moveMessages(account, folder, uids, account.h(), false, listener);
        }
    }

    /** Sets a flag ("read", "flagged" or "answered") on messages, locally and on the server. */
    public void setFlag(a_2 account, String folder, List<String> uids, String flag, boolean value) {
        j local = account.ab().c(folder);
        uids.forEach(uid -> local.setFlag(uid, flag, value));
        changed(account, null, folder);
        // The flag name itself is the command, and the argument "true" or "false" is the value run
        // sets.
        remote(account, flag, folder, String.join(" ", uids), String.valueOf(value));
    }

    public void markAllAsRead(a_2 account, String folder) {
        setFlag(account, folder, new ArrayList<>(account.ab().c(folder).getUids().keySet()), "read", true);
    }

    /** Stores a composed message in the outbox and sends the outbox. */
    public void sendMessage(a_2 account, o message, com.fsck.k9.activity.a_2 listener) {
        storeComposed(account, a_2.OUTBOX, message);
        sendPendingMessages(account, listener);
    }

    /** Stores a draft locally and in the server's Drafts, replacing the draft with replacedUid if any. */
    public void saveDraft(a_2 account, o message, String replacedUid) {
        j drafts = storeComposed(account, account.g(), message);
        if (replacedUid != null) {
            drafts.deleteMessage(replacedUid);
        }
        // On the server, run appends the stored draft, looked up by message.uid in this folder. It
        // also marks the draft with replacedUid deleted and expunges it. A null or local-only uid
        // matches nothing there.
        remote(account, "append", account.g(), replacedUid, message.uid);
    }

    private static j storeComposed(a_2 account, String folder, o message) {
        j local = account.ab().c(folder);
        // The message is dated now and marked read before it is stored.
        message.date = System.currentTimeMillis();
        message.read = true;
        local.storeLocal(message);
        return local;
    }

    /** Sends the outbox over SMTP; each sent message moves to Sent, on the server too. */
    public void sendPendingMessages(a_2 account, com.fsck.k9.activity.a_2 listener) {
        executor.execute(() -> {
            report(listener, l -> l.e(account));
            j outbox = account.ab().c(a_2.OUTBOX), sent = account.ab().c(account.getSentFolderName());
            boolean failed = false;
            for (String uid : outbox.getUids().keySet()) {
                // Each message gets its own SMTP connection. A failure marks the run as failed,
                // but the remaining messages are still tried.
                try (Transport transport = MailServer.smtp(account)) {
                    o message = outbox.getMessage(uid);
                    MimeMessage mime = mime(account, message);
                    transport.sendMessage(mime, mime.getAllRecipients());
                    // The sent copy moves to the local Sent folder. Its server append is queued
                    // behind this job, and run finds it there by j.LOCAL plus its id.
                    outbox.moveMessages(Collections.singletonList(uid), sent, false);
                    remote(account, "append", sent.i(), null, j.LOCAL + message.id);
                } catch (MessagingException | IOException e) {
                    Log.e("k9", "sending " + uid, e);
                    failed = true;
                }
            }
            report(listener, failed ? l -> l.f(account) : l -> l.d(account));
        });
    }

    private static MimeMessage mime(a_2 account, o message) throws MessagingException, IOException {
        // No session is needed to build the message. setRecipients with a string parses a
        // comma-separated address list, and saveChanges fills in headers such as Message-ID.
        MimeMessage mime = new MimeMessage((Session) null);
        mime.setFrom(new InternetAddress(account.a(), account.t(), "UTF-8"));
        mime.setRecipients(Message.RecipientType.TO, message.to);
        mime.setRecipients(Message.RecipientType.CC, message.cc);
        mime.setSubject(message.subject);
        mime.setText(message.text);
        mime.setSentDate(new Date(message.date));
        if (message.inReplyTo != null) {
            // The replied-to id also serves as References, so the reply can be threaded with its
            // original.
            mime.setHeader("In-Reply-To", message.inReplyTo);
            mime.setHeader("References", message.inReplyTo);
        }
        mime.saveChanges();
        return mime;
    }

    /** Removes the messages marked deleted from a server folder. */
    public void expunge(a_2 account, String folder, com.fsck.k9.activity.a_2 listener) {
        // On the server, run marks nothing and closes the folder with expunge. The report is
        // queued behind that attempt, so listeners hear only after it has run or been stored.
        remote(account, "expunge", folder, null, null);
        executor.execute(() -> report(listener, l -> l.a(account, folder)));
    }

    /** Searches a server folder for the query and stores what it finds locally. */
    public void searchRemote(a_2 account, String folder, String query, com.fsck.k9.activity.a_2 listener) {
        executor.execute(() -> {
            replay(account);
            j local = account.ab().c(folder);
            try (Store store = MailServer.imap(account)) {
                Folder remote = store.getFolder(folder);
                remote.open(Folder.READ_ONLY);
                // Matches the From header, the subject or the body.
                Message[] found = remote.search(new OrTerm(new OrTerm(new HeaderTerm("From", query),
                        new SubjectTerm(query)), new BodyTerm(query)));
                // A fresh uid map is passed and whatever remains in it is ignored, so a search
                // only adds or updates local messages and deletes none.
                int[] counts = mirror(account, local, remote, found, local.getUids(), listener);
                report(listener, l -> l.a(account, folder, found.length, counts[0]));
            } catch (MessagingException e) {
                report(listener, l -> l.a(account, folder, message(e)));
            }
        });
    }

    /** Empties the trash. */
    public void c(a_2 account, com.fsck.k9.activity.a_2 listener) {
        j trash = account.ab().c(account.h());
        // Local copies go at once. On the server, "empty" marks every message in the folder
        // deleted and expunges them.
        trash.getUids().keySet().forEach(trash::deleteMessage);
        remote(account, "empty", trash.i(), null, null);
        executor.execute(() -> report(listener, l -> l.c(account)));
    }

    /** Clears the account's local messages. */
    public void e(a_2 account, com.fsck.k9.activity.a_2 listener) {
        executor.execute(() -> {
            // The size before clearing is read first so listeners get both values.
            long size = account.ab().getSize();
            account.ab().clear();
            report(listener, l -> l.a(account, size, account.ab().getSize()));
        });
    }

    /** Drops the local store and loads it again from the server. */
    public void f(a_2 account, com.fsck.k9.activity.a_2 listener) {
        // The delete is queued first, so the folder listing and the sync of account.e() that
        // follow run against the emptied store.
        executor.execute(() -> account.ab().delete());
        a(account, true, listener);
        a(account, account.e(), listener, null);
    }

    /** Forgets the commands still waiting for the server. */
    public void a(a_2 account) {
        // Deletes every row of pending_commands in the account's store database without running
        // any of them.
        account.ab().db().delete("pending_commands", null, null);
    }

    private void changed(a_2 account, com.fsck.k9.activity.a_2 listener, String... folders) {
        for (String folder : folders) {
            // The counts are read on the caller's thread right after the local change.
            int unread = account.ab().c(folder).f();
            report(listener, l -> l.a(account, folder, unread));
        }
    }

    /** Runs a command's server part after the waiting ones, keeping it while the server is away. */
    private void remote(a_2 account, String command, String folder, String uids, String argument) {
        // The row layout is {id, command, folder, uids, argument}. The id slot starts null, and
        // replay deletes rows by the id that getPending returns.
        String[] pending = {null, command, folder, uids, argument};
        executor.execute(() -> {
            // If a waiting command still can't reach the server, the new one is stored behind it
            // untried, keeping the order. It is also stored when its own attempt finds the server
            // away. A command that fails for any other reason is dropped after logging.
            if (!replay(account) || !attempt(account, pending)) {
                account.ab().db().execSQL("INSERT INTO pending_commands VALUES (?, ?, ?, ?, ?)", pending);
            }
        });
    }

    /** Runs the account's waiting commands in order; false when the server is away. */
    private boolean replay(a_2 account) {
        for (String[] pending : account.ab().getPending()) {
            // Stops at the first command that can't reach the server, leaving it and later ones
            // waiting. Every other command is deleted once tried, even if it failed.
            if (!attempt(account, pending)) {
                return false;
            }
            account.ab().db().delete("pending_commands", "id = ?", new String[]{pending[0]});
        }
        return true;
    }

    /** Runs a command as getPending gives it; false only when the server is away. */
    private boolean attempt(a_2 account, String[] pending) {
        // Only a MessagingException whose cause is an IOException means the server is away; any
        // other failure counts as done.
        try {
            run(account, pending);
            return true;
        } catch (MessagingException | IOException e) {
            Log.e("k9", pending[1] + " on the server", e);
            return !(e.getCause() instanceof IOException); // refused, timed out, unknown host
        }
    }

    private void run(a_2 account, String[] pending) throws MessagingException, IOException {
        String command = pending[1], argument = pending[4];
        // Each command works as follows. "read", "flagged" and "answered" set that flag to the
        // argument. "copy" copies to the argument folder, and "move" copies, marks deleted and
        // expunges. "delete" marks deleted and expunges, and "empty" does that to every message.
        // "expunge" selects none and only expunges. "append" adds the local message and deletes
        // the replaced uid.
        int flag = COLUMNS.indexOf(command);
        boolean copy = command.equals("copy"), move = copy || command.equals("move"), append = command.equals("append");
        try (Store store = MailServer.imap(account)) {
            // Only an append may create its target folder here; copy and move destinations are
            // created further down.
            Folder folder = folder(store, pending[2], append);
            folder.open(Folder.READ_WRITE);
            Message[] messages = command.equals("empty") ? folder.getMessages() : byUid(folder, pending[3]);
            // A message missing locally is not appended, though the replaced uid is still removed.
            o local = append ? account.ab().c(pending[2]).getMessage(argument) : null;
            if (local != null) {
                MimeMessage mime = mime(account, local);
                mime.setFlag(Flags.Flag.SEEN, true);
                // The DRAFT flag is set only when appending to the folder named by account.g().
                mime.setFlag(Flags.Flag.DRAFT, pending[2].equals(account.g()));
                folder.appendMessages(new Message[]{mime});
            }
            if (move) {
                folder.copyMessages(messages, folder(store, argument, true));
            }
            if (flag >= 0) {
                folder.setFlags(messages, new Flags(FLAGS[flag]), Boolean.parseBoolean(argument));
            } else if (!copy) {
                folder.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
            }
            // true expunges on close, which happens for every command except the flag commands and
            // copy.
            folder.close(flag < 0 && !copy);
        }
        // The server's copies replace the local placeholders.
        if (append || move) {
            // Runs inline on the background thread with no passed listener, so it reports only to
            // the registered ones.
            synchronize(account, append ? pending[2] : argument, null);
        }
    }

    private static Folder folder(Store store, String name, boolean create) throws MessagingException {
        Folder folder = store.getFolder(name);
        if (create && !folder.exists()) {
            // The folder is created as one that holds messages, not other folders.
            folder.create(Folder.HOLDS_MESSAGES);
        }
        return folder;
    }

    /** The folder's messages with these uids, but for placeholders and gone ones. */
    private static Message[] byUid(Folder folder, String uids) throws MessagingException {
        // String.valueOf turns a null list into "null", which fails the digit filter just as
        // local-only uids do. For example, "12 x7 30" gives 12 and 30.
        long[] numbers = Arrays.stream(String.valueOf(uids).split(" ")).filter(uid -> uid.matches("\\d+"))
                .mapToLong(Long::parseLong).toArray();
        // getMessagesByUID gives null for uids the server no longer has, and those are dropped.
        return Arrays.stream(((UIDFolder) folder).getMessagesByUID(numbers)).filter(Objects::nonNull)
                .toArray(Message[]::new);
    }

    /** Cancels the account's new-mail notification. */
    public void f(a_2 account) {
        // Resetting the count makes the next notification start from its own new messages.
        notified.remove(account.r());
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(account.O());
    }
}
