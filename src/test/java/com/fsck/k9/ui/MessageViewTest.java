/*
 * Robolectric tests of opening, acting on and answering a single message. Each test stores
 * messages whose headers and body derive from a uid into a named folder, opens that folder in the
 * drawer activity through a LocalSearch intent and taps the first row. It then reads the texts in
 * message_view_container, the toolbar menu, or the fields of a MessageCompose built from the next
 * started activity. Fixed idle periods after each tap or action let background loading finish
 * first. The send test starts a local GreenMail server on the same two ports the account uses.
 */
package com.fsck.k9.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.fsck.k9.K9;
import com.fsck.k9.a_2;
import com.fsck.k9.activity.MessageCompose;
import com.fsck.k9.f.o;
import com.fsck.k9.search.LocalSearch;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.orangefo.email.R;

import drabevio.DrawerActivity;
import drabevio.Launch;
import drabevio.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageViewTest {
    /**
     * These ports match those given to Launch.server in the send test, so this account reaches
     * that server; no other test starts one.
     */
    private a_2 account = Launch.account("a@x.y", 3220, 3221);

    /**
     * Each field comes from the uid: uid "1" gives subject "Re: L1", body "T1" and Message-ID
     * "<1>", which later assertions match.
     */
    private void store(String folder, String uid) {
        o m = new o();
        m.uid = uid;
        m.from = "Bo <b@x.y>";
        m.to = "a@x.y, c@x.y";
        m.cc = "d@x.y";
        m.subject = "Re: L" + uid;
        m.text = "T" + uid;
        m.messageId = "<" + uid + ">";
        account.ab().c(folder).storeMessage(m);
    }

    private static Activity open(String folder) throws Exception {
        LocalSearch search = new LocalSearch();
        search.c(folder);
        // The folder search is passed to createDrawerIntent, and tap then opens the first row of
        // the resulting list.
        return tap(Launch.start(DrawerActivity.createDrawerIntent(RuntimeEnvironment.getApplication(), search, true,
                false, false)));
    }

    private static Activity tap(Activity a) throws Exception {
        shadowOf((ListView) a.findViewById(android.R.id.list)).performItemClick(0);
        // 300 ms of idling lets the message view load before the caller asserts.
        Launch.idle(300);
        return a;
    }

    private static String shown(Activity a) {
        // Returns the pane's texts as a list string, so an empty pane reads "[]".
        return Screen.texts(a.findViewById(R.id.message_view_container)).toString();
    }

    private static String menu(Activity a) {
        String menu = "";
        // One character per action in the fixed order archive, spam, move, copy, delete, "+" for
        // visible and "-" for hidden; "-++++" means only archive is hidden.
        for (int item : new int[]{R.id.archive, R.id.spam, R.id.move, R.id.copy, R.id.delete}) {
            menu += ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(item).isVisible() ? "+" : "-";
        }
        return menu;
    }

    private static MessageCompose compose(Activity a, int item) {
        a.onOptionsItemSelected(new RoboMenuItem(item));
        // Builds the activity that the menu action started as a real MessageCompose, so its fields
        // can be read.
        return Robolectric.buildActivity(MessageCompose.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    private static String fields(Activity a) {
        String fields = "";
        // Joins to, cc, subject and body, each followed by "|", so a reply with empty cc reads
        // "to||subject|body|".
        for (int id : new int[]{R.id.to, R.id.cc, R.id.subject, R.id.message_content}) {
            fields += ((TextView) a.findViewById(id)).getText() + "|";
        }
        return fields;
    }

    @Test
    public void aTappedMessageShowsInTheThemeIsReadBackLeaves() throws Exception {
        store("INBOX", "1");
        // The dark theme is set before opening, so the view background is expected to be black.
        K9.c(K9.g.DARK);
        Activity activity = open("INBOX");
        assertTrue(shown(activity).matches("\\[Bo <b@x.y>, To: a@x.y, c@x.y, Cc: d@x.y, .*, T1]"));
        assertEquals("Re: L1", ((TextView) activity.findViewById(R.id.message_title_view)).getText().toString());
        assertEquals(Color.BLACK, ((ColorDrawable) activity.getFragmentManager()
                .findFragmentById(R.id.message_view_container).getView().getBackground()).getColor());
        // Opening the message marks it read in the local store.
        assertTrue(account.ab().c("INBOX").getMessage("1").read);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.show_headers));
        // show_headers adds more header lines, the last being the Message-ID derived from the uid,
        // just before the body.
        assertTrue(shown(activity).endsWith(" AM, Message-ID: <1>, T1]"));
        activity.onBackPressed();
        // Back clears the message pane completely.
        assertEquals("[]", shown(activity));
    }

    @Test
    @Config(qualifiers = "w900dp-h600dp-land")
    public void splitViewMenuAndDeleteToNextThenNone() throws Exception {
        store("Archive", "3");
        // In Archive the archive action is hidden while the other four show; in INBOX below all
        // five show.
        assertEquals("-++++", menu(open("Archive")));
        store("INBOX", "1");
        store("INBOX", "2");
        Activity activity = Launch.start(Launch.launcher());
        // Before any tap the split pane shows a placeholder.
        assertEquals("[No message selected]", shown(activity));
        assertEquals("+++++", menu(tap(activity)));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        Launch.idle(300);
        // Deleting the shown message moves to the next one, whose body is "T1"; deleting that one
        // too brings back the placeholder.
        assertTrue(shown(activity).endsWith("T1]"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        Launch.idle(300);
        assertEquals("[No message selected]", shown(activity));
    }

    @Test
    public void replyReplyAllAndForward() throws Exception {
        // The signature appears after "-- " at the end of each compose body, as the expected
        // strings show.
        account.signature = "Al";
        store("INBOX", "1");
        Activity view = open("INBOX");
        // Shared by reply and reply-all: subject, a blank line, a "wrote:" line naming the sender,
        // the body quoted with "> ", then the signature.
        String bo = "Bo <b@x.y>", quote = "|Re: L1|\n\n" + bo + " wrote:\n> T1\n-- \nAl|";
        assertEquals(bo + "|" + quote, fields(compose(view, R.id.reply)));
        // Reply-all puts the other To recipient and the Cc into cc and leaves out the account's
        // own address.
        assertEquals(bo + "|c@x.y, d@x.y" + quote, fields(compose(view, R.id.reply_all)));
        // Forward leaves to and cc empty, prefixes "Fwd: " and puts From and Subject lines above
        // the original body.
        assertEquals("||Fwd: Re: L1|\n\n--- Forwarded message ---\nFrom: " + bo + "\nSubject: Re: L1\n\nT1\n-- \nAl|",
                fields(compose(view, R.id.forward)));
    }

    @Test
    public void sendNeedsARecipientAndKeepsACopyInSent() throws Exception {
        // The finally block stops the server even when an assertion fails.
        GreenMail server = Launch.server(3220, 3221, "a@x.y");
        try {
            GreenMailUser user = server.setUser("a@x.y", "a@x.y", "secret");
            // The server needs a Sent mailbox so the sent copy can be stored there, which the
            // message count below checks.
            server.getManagers().getImapHostManager().createMailbox(user, "Sent");
            store("INBOX", "1");
            MessageCompose screen = compose(open("INBOX"), R.id.reply);
            TextView to = screen.findViewById(R.id.to);
            // A To field of only a space counts as no recipient, so send is refused with a toast.
            to.setText(" ");
            screen.findViewById(R.id.send).performClick();
            assertEquals("Add a recipient.", ShadowToast.getTextOfLatestToast());
            to.setText("b@x.y");
            screen.findViewById(R.id.send).performClick();
            assertTrue(screen.isFinishing());
            // Sending runs in the background, so 3000 ms pass before the server is checked.
            Launch.idle(3000);
            // The reply carries In-Reply-To set to the original Message-ID "<1>".
            assertEquals("<1>", server.getReceivedMessages()[0].getHeader("In-Reply-To")[0]);
            assertEquals(1, server.getManagers().getImapHostManager().getFolder(user, "Sent").getMessageCount());
            // A successful send marks the original message answered in the local store.
            assertTrue(account.ab().c("INBOX").getMessage("1").answered);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aTappedDraftOpensInComposeToReplaceOrSend() throws Exception {
        store("Drafts", "5");
        // Item 0 matches no menu action; the MessageCompose read here is the one started by
        // tapping the draft.
        Activity screen = compose(open("Drafts"), 0);
        // The draft's own to, cc, subject and body load unchanged, with no quoting.
        assertEquals("a@x.y, c@x.y|d@x.y|Re: L5|T5|", fields(screen));
        ((TextView) screen.findViewById(R.id.subject)).setText("Plan");
        screen.findViewById(R.id.save).performClick();
        com.fsck.k9.g.j drafts = account.ab().c("Drafts");
        // Saving replaces the draft instead of adding one, so Drafts still holds a single message,
        // now with the new subject.
        assertEquals(1, drafts.getMessageCount());
        assertEquals("Plan", drafts.getMessage(drafts.getUids().keySet().iterator().next()).subject);
        compose(open("Drafts"), 0).findViewById(R.id.send).performClick();
        // Sending the reopened draft removes it from Drafts.
        assertEquals(0, drafts.getMessageCount());
    }
}
