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
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagingControllerTest {
    private final GreenMail server = new GreenMail(new ServerSetup[]{new ServerSetup(0, "127.0.0.1", "imap"),
            new ServerSetup(0, "127.0.0.1", "smtp")});
    private final Context context = RuntimeEnvironment.getApplication();
    private final b controller = b.a(context);
    private GreenMailUser user;
    private a_2 account;

    /** Records the callbacks; done counts down on the last one of a sync or a folder listing. */
    static class Recorder extends com.fsck.k9.activity.a_2 {
        final CountDownLatch done = new CountDownLatch(1);
        final List<String> arrived = new CopyOnWriteArrayList<>(), folders = new CopyOnWriteArrayList<>();
        volatile String failure;
        volatile int unread = -1;

        @Override public void b(a_2 account, String folder, o message) { arrived.add(message.subject); }

        @Override public void a(a_2 account, String folder, int unread) { this.unread = unread; done.countDown(); }

        @Override public void a(a_2 account, String folder, String message) { failure = message; done.countDown(); }

        @Override public void a(a_2 account, List<j> list) { for (j f : list) folders.add(f.i()); }

        @Override public void b(a_2 account) { done.countDown(); }

        Recorder await() throws InterruptedException {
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

    private Recorder sync() throws InterruptedException {
        Recorder recorder = new Recorder();
        controller.a(account, "INBOX", recorder, null);
        return recorder.await();
    }

    @Test
    public void syncStoresNewMessagesThenMirrorsFlagsAndDeletions() throws Exception {
        send("One");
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
        assertEquals(2, first.unread);
        j inbox = account.ab().c("INBOX");
        assertNull(inbox.getStatus());
        assertTrue(inbox.getLastUpdate() > 0);
        MailFolder remote = server.getManagers().getImapHostManager().getInbox(user);
        o second = inbox.getMessage(String.valueOf(remote.getMessages().get(1).getUid()));
        assertEquals("Hi there", second.text);
        assertEquals(1, second.attachmentCount);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("2 new messages", shadowOf(notifications).getNotification(account.O())
                .extras.getString("android.text"));

        remote.getMessages().get(0).setFlags(new Flags(Flags.Flag.SEEN), true);
        remote.getMessages().get(0).setFlags(new Flags(Flags.Flag.FLAGGED), true);
        remote.getMessages().get(1).setFlags(new Flags(Flags.Flag.DELETED), true);
        remote.expunge();
        Recorder again = sync();
        assertTrue(again.arrived.isEmpty());
        assertEquals(0, again.unread);
        assertEquals(1, inbox.getMessageCount());
        o kept = inbox.getMessage(String.valueOf(remote.getMessages().get(0).getUid()));
        assertEquals("One", kept.subject);
        assertEquals("Body of One", kept.text.trim());
        assertEquals("bob@example.com", kept.from);
        assertTrue(kept.read && kept.flagged && !kept.answered);
    }

    @Test
    public void refusingServerFailsSyncAndSettingsCheck() throws Exception {
        controller.checkSettings(account);
        account.password = "wrong";
        try {
            controller.checkSettings(account);
            fail();
        } catch (q e) {
            assertNotNull(e.getMessage());
        }
        Recorder recorder = sync();
        assertNotNull(recorder.failure);
        assertEquals(recorder.failure, account.ab().c("INBOX").getStatus());
    }

    @Test
    public void folderListingMirrorsServerAndKeepsOutbox() throws Exception {
        server.getManagers().getImapHostManager().createMailbox(user, "Work");
        account.ab().c("Gone").getId();
        Recorder recorder = new Recorder();
        controller.a(account, true, recorder);
        recorder.await();
        assertEquals(Arrays.asList("INBOX", a_2.OUTBOX, "Work"), recorder.folders);
        assertEquals(m.a_2.FIRST_CLASS, account.ab().c("INBOX").n());
    }
}
