/*
 * Robolectric tests that run the messaging controller b against an in-process GreenMail IMAP and
 * SMTP server on the loopback address. Before each test a new server user is created, together
 * with a local account that points at the server's ports. Recorder collects listener callbacks,
 * and its latch lets a test wait until a sync or a folder listing ends. The tests check that
 * callbacks, the local store and the server's mailboxes agree after sync, flag, move, copy,
 * delete, send, draft, trash and pending-operation flows.
 */
package com.fsck.k9.c;

import android.app.NotificationManager;
import android.content.Context;

import com.fsck.k9.a_2;
import com.fsck.k9.f.m;
import com.fsck.k9.f.o;
import com.fsck.k9.f.q;
import com.fsck.k9.g.j;
import com.fsck.k9.k;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Flags;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagingControllerTest {
    /**
     * Both servers are given port 0, and setUp reads the ports they are bound to only after
     * start().
     */
    private final GreenMail server = new GreenMail(new ServerSetup[]{new ServerSetup(0, "127.0.0.1", "imap"),
            new ServerSetup(0, "127.0.0.1", "smtp")});
    private final Context context = RuntimeEnvironment.getApplication();
    private final b controller = b.a(context);
    private GreenMailUser user;
    private a_2 account;

    /** Records the callbacks; done counts down on the last one of a sync or a folder listing. */
    static class Recorder extends com.fsck.k9.activity.a_2 {
        /**
         * A count of one means the first ending callback releases await, and later countDowns do
         * nothing.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Lists that can be written by callbacks while the test thread reads them.
         */
        final List<String> arrived = new CopyOnWriteArrayList<>(), folders = new CopyOnWriteArrayList<>();
        final List<String> events = new CopyOnWriteArrayList<>();
        volatile String failure;
        /**
         * -1 means that no unread count has been reported yet.
         */
        volatile int unread = -1;
        volatile long[] sizes;

        @Override public void a(a_2 account, long oldSize, long newSize) { sizes = new long[]{oldSize, newSize}; }

        @Override public void c(a_2 account) { events.add("emptied"); }

        @Override public void d(a_2 account) { events.add("sent"); }

        @Override public void f(a_2 account) { events.add("failed"); }

        @Override public void b(a_2 account, String folder, o message) { arrived.add(message.subject); }

        /**
         * Ends a successful sync with the folder's unread count.
         */
        @Override public void a(a_2 account, String folder, int unread) { this.unread = unread; done.countDown(); }

        /**
         * Ends a failed sync and keeps the error message.
         */
        @Override public void a(a_2 account, String folder, String message) { failure = message; done.countDown(); }

        @Override public void a(a_2 account, List<j> list) { for (j f : list) folders.add(f.i()); }

        /**
         * Ends a folder listing.
         */
        @Override public void b(a_2 account) { done.countDown(); }

        Recorder await() throws InterruptedException {
            // Fails the test after 30 seconds instead of hanging.
            assertTrue(done.await(30, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() {
        server.start();
        user = server.setUser("alice@example.com", "alice", "secret");
        k preferences = k.a(context);
        account = preferences.newAccount();
        account.description = "Alice";
        account.email = "alice@example.com";
        account.username = "alice";
        account.password = "secret";
        account.imapHost = account.smtpHost = "127.0.0.1";
        account.imapPort = server.getImap().getPort();
        account.smtpPort = server.getSmtp().getPort();
        account.d(preferences);
    }

    @After
    public void tearDown() { server.stop(); }

    private void send(String subject) {
        GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", subject, "Body of " + subject,
                new ServerSetup(account.smtpPort, "127.0.0.1", "smtp"));
    }

    /**
     * Syncs INBOX with a new Recorder and blocks until the sync ends.
     */
    private Recorder sync() throws InterruptedException {
        Recorder recorder = new Recorder();
        controller.a(account, "INBOX", recorder, null);
        return recorder.await();
    }

    @Test
    public void syncStoresNewMessagesThenMirrorsFlagsAndDeletions() throws Exception {
        send("One");
        // "Two" is a multipart of an HTML part and a text attachment, delivered straight into the
        // mailbox without SMTP.
        MimeMessage two = new MimeMessage((Session) null);
        two.setSubject("Two");
        MimeBodyPart html = new MimeBodyPart(), file = new MimeBodyPart();
        html.setContent("<p>Hi <b>there</b></p>", "text/html");
        file.setText("data");
        file.setFileName("a.txt");
        two.setContent(new MimeMultipart(html, file));
        two.saveChanges();
        user.deliver(two);
        Recorder first = new Recorder();
        controller.a(first); // registered and passed in too: still told once
        controller.a(account, "INBOX", first, null);
        first.await();
        controller.c(first);
        assertEquals(Arrays.asList("One", "Two"), first.arrived);
        // Both new messages count as unread.
        assertEquals(2, first.unread);
        j inbox = account.ab().c("INBOX");
        // A null status means the last sync stored no error; the failure test shows a failed sync
        // storing its message there.
        assertNull(inbox.getStatus());
        assertTrue(inbox.getLastUpdate() > 0);
        MailFolder remote = server.getManagers().getImapHostManager().getInbox(user);
        // Local messages are looked up by the server's UID as a string.
        o second = inbox.getMessage(String.valueOf(remote.getMessages().get(1).getUid()));
        // The HTML part is stored as plain text with its tags removed.
        assertEquals("Hi there", second.text);
        assertEquals(1, second.attachmentCount);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The account's notification reports both new messages in its text.
        assertEquals("2 new messages", shadowOf(notifications).getNotification(account.O())
                .extras.getString("android.text"));

        // Changes on the server: One becomes seen and flagged, and Two is deleted and expunged;
        // the next sync must mirror all three.
        remote.getMessages().get(0).setFlags(new Flags(Flags.Flag.SEEN), true);
        remote.getMessages().get(0).setFlags(new Flags(Flags.Flag.FLAGGED), true);
        remote.getMessages().get(1).setFlags(new Flags(Flags.Flag.DELETED), true);
        remote.expunge();
        Recorder again = sync();
        assertTrue(again.arrived.isEmpty());
        // With One now seen and Two gone, nothing is unread.
        assertEquals(0, again.unread);
        assertEquals(1, inbox.getMessageCount());
        o kept = inbox.getMessage(String.valueOf(remote.getMessages().get(0).getUid()));
        assertEquals("One", kept.subject);
        assertEquals("Body of One", kept.text.trim());
        assertEquals("bob@example.com", kept.from);
        // answered was never set on the server, so it must stay false.
        assertTrue(kept.read && kept.flagged && !kept.answered);
    }

    @Test
    public void refusingServerFailsSyncAndSettingsCheck() throws Exception {
        // With the right password the check passes without throwing.
        controller.checkSettings(account);
        account.password = "wrong";
        try {
            controller.checkSettings(account);
            fail();
        } catch (q e) {
            assertNotNull(e.getMessage());
        }
        // A sync with the wrong password also fails, and its message is stored as the folder's
        // status.
        Recorder recorder = sync();
        assertNotNull(recorder.failure);
        assertEquals(recorder.failure, account.ab().c("INBOX").getStatus());
    }

    @Test
    public void folderListingMirrorsServerAndKeepsOutbox() throws Exception {
        // Work exists only on the server and Gone only in the local store.
        server.getManagers().getImapHostManager().createMailbox(user, "Work");
        account.ab().c("Gone").getId();
        Recorder recorder = new Recorder();
        controller.a(account, true, recorder);
        recorder.await();
        // The listing follows the server, so Gone is dropped and Work is added, but the local
        // Outbox is kept.
        assertEquals(Arrays.asList("INBOX", a_2.OUTBOX, "Work"), recorder.folders);
        assertEquals(m.a_2.FIRST_CLASS, account.ab().c("INBOX").n());
    }

    private MailFolder remote(String folder) { return server.getManagers().getImapHostManager().getFolder(user, folder); }

    private StoredMessage at(String folder, int i) { return remote(folder).getMessages().get(i); }

    private String uid(String folder, int i) { return String.valueOf(at(folder, i).getUid()); }

    private o composed(String subject) {
        o message = new o();
        message.to = "bob@example.com";
        message.subject = subject;
        message.text = "Text of " + subject;
        return message;
    }

    @Test
    public void flagsMovesCopiesAndDeletesReachServerAndLocalStore() throws Exception {
        send("A");
        send("B");
        // The search for "of B" matches B's body and pulls B into the local store, so the next
        // sync reports only A as new.
        controller.searchRemote(account, "INBOX", "of B", null);
        assertEquals(List.of("A"), sync().arrived); // B came with the search
        String a = uid("INBOX", 0), b = uid("INBOX", 1);
        controller.setFlag(account, "INBOX", List.of(a), "flagged", true);
        controller.markAllAsRead(account, "INBOX");
        // false moves A; true copies B, so B stays in INBOX.
        controller.moveMessages(account, "INBOX", List.of(a), "Work", false, null);
        controller.moveMessages(account, "INBOX", List.of(b), "Work", true, null);
        j work = account.ab().c("Work");
        // Moves and copies change the local store before any sync.
        assertEquals(1, account.ab().c("INBOX").getMessageCount()); // local at once
        // Until the next sync, the new entries in Work carry temporary UIDs that start with
        // j.LOCAL.
        assertEquals(2, work.getUids().keySet().stream().filter(u -> u.startsWith(j.LOCAL)).count());
        sync();
        assertEquals(1, remote("INBOX").getMessageCount());
        // After the sync, the temporary UIDs are replaced by the server's UIDs.
        assertEquals(Set.of(uid("Work", 0), uid("Work", 1)), work.getUids().keySet());
        // The flag set before the move travels with A, and markAllAsRead leaves both copies seen.
        assertTrue(at("Work", 0).isSet(Flags.Flag.FLAGGED));
        assertEquals(0, remote("Work").getUnseenCount());

        // Deleting from INBOX moves B to Trash on the server, and local Trash then holds the
        // server's UID.
        controller.deleteMessages(account, "INBOX", List.of(b), null);
        sync();
        assertEquals(0, remote("INBOX").getMessageCount());
        j trash = account.ab().c("Trash");
        assertEquals(Set.of(uid("Trash", 0)), trash.getUids().keySet());
        // Deleting inside Trash removes the message locally at once, and from the server at the
        // next sync.
        controller.deleteMessages(account, "Trash", List.of(uid("Trash", 0)), null);
        assertEquals(0, trash.getMessageCount());
        sync();
        assertEquals(0, remote("Trash").getMessageCount());
    }

    @Test
    public void sendingDeliversWithSentCopyAndRefusedSendStaysInOutbox() throws Exception {
        o reply = composed("Re: Hi");
        reply.inReplyTo = "<hi@example.com>";
        Recorder recorder = new Recorder();
        controller.sendMessage(account, reply, recorder);
        sync();
        sync();
        // The reply reached the server with its subject, its In-Reply-To header and the account's
        // address as sender.
        MimeMessage delivered = server.getReceivedMessages()[0];
        assertEquals("Re: Hi", delivered.getSubject());
        assertEquals("<hi@example.com>", delivered.getHeader("In-Reply-To")[0]);
        assertEquals("alice@example.com", delivered.getFrom()[0].toString());
        // The Sent copy is marked seen on the server, and local Sent knows it by its server UID.
        assertTrue(at("Sent", 0).isSet(Flags.Flag.SEEN));
        assertEquals(Set.of(uid("Sent", 0)), account.ab().c("Sent").getUids().keySet());
        // With SMTP pointed away from the server, the next send must fail.
        account.smtpPort = 3209;
        controller.sendMessage(account, composed("Later"), recorder);
        sync();
        // The first send reported sent and the second reported failed, in that order; the failed
        // message stays in the Outbox.
        assertEquals(List.of("sent", "failed"), recorder.events);
        assertEquals(1, account.ab().c(a_2.OUTBOX).getMessageCount());
    }

    @Test
    public void draftLandsOnServerAndReplacesTheOldOne() throws Exception {
        controller.saveDraft(account, composed("First"), null);
        sync();
        assertTrue(at("Drafts", 0).isSet(Flags.Flag.DRAFT));
        // Passing the old draft's UID replaces that draft, so one draft remains on each side.
        controller.saveDraft(account, composed("Second"), uid("Drafts", 0));
        sync();
        assertEquals("Second", at("Drafts", 0).getMimeMessage().getSubject());
        assertEquals(1, remote("Drafts").getMessageCount());
        assertEquals(1, account.ab().c("Drafts").getMessageCount());
    }

    @Test
    public void operationWhileServerDownWaitsUntilItIsBackOrCleared() throws Exception {
        send("A");
        sync();
        // With IMAP pointed away from the server, setFlag and expunge are queued as two pending
        // operations, and the sync fails.
        account.imapPort = 3209;
        controller.setFlag(account, "INBOX", List.of(uid("INBOX", 0)), "flagged", true);
        controller.expunge(account, "INBOX", null);
        assertNotNull(sync().failure);
        assertEquals(2, account.ab().getPending().size());
        // Once the port is restored, the next sync replays the queue on the server and empties it.
        account.imapPort = server.getImap().getPort();
        sync();
        assertTrue(at("INBOX", 0).isSet(Flags.Flag.FLAGGED));
        assertTrue(account.ab().getPending().isEmpty());
        // A third operation is queued while the server is unreachable, and a(account) clears the
        // queue without reaching the server.
        account.imapPort = 3209;
        controller.setFlag(account, "INBOX", List.of(uid("INBOX", 0)), "read", true);
        sync();
        controller.a(account);
        assertTrue(account.ab().getPending().isEmpty());
    }

    @Test
    public void emptyTrashClearAndRecreate() throws Exception {
        send("A");
        send("B");
        sync();
        controller.deleteMessages(account, "INBOX", List.of(uid("INBOX", 0)), null);
        Recorder recorder = new Recorder();
        // c empties Trash locally at once, and on the server at the next sync, and reports
        // emptied.
        controller.c(account, recorder);
        assertEquals(0, account.ab().c("Trash").getMessageCount());
        sync();
        assertEquals(0, remote("Trash").getMessageCount());
        assertEquals(List.of("emptied"), recorder.events);
        o big = composed("Big");
        big.text = "x".repeat(100000);
        account.ab().c("INBOX").storeLocal(big);
        // After the 100000-character message is stored, e reports a new store size smaller than
        // the old one.
        controller.e(account, recorder);
        account.ab().c("Gone").getId();
        // f rebuilds the account from the server: Gone drops out of the folder list, and the sync
        // brings B back as new, the only message left in INBOX.
        controller.f(account, recorder);
        sync();
        assertTrue(recorder.sizes[0] > recorder.sizes[1]);
        assertEquals(List.of("INBOX", a_2.OUTBOX, "Trash"), recorder.folders);
        assertEquals(List.of("B"), recorder.arrived);
    }
}
