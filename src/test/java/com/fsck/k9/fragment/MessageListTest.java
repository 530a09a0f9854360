/*
 * Robolectric tests of the message list screen. Each test seeds messages through store, then
 * starts the launcher activity with launch, which drains the main looper so the list has loaded.
 * It then reads the fragment in message_list_container, its rows, the title and the unread badge.
 * The sync tests call fragment.b().a(...) from a separate thread, join it and then idle the main
 * looper, so the assertions only see what that call posted back to the UI thread.
 */
package com.fsck.k9.fragment;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toolbar;
import android.widget.TextView;

import com.fsck.k9.activity.MessageReference;
import com.fsck.k9.f.o;
import com.orangefo.email.R;

import drabevio.DrawerActivity;
import drabevio.Launch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
    private com.fsck.k9.a_2 account;

    @Before
    public void setUp() {
        // Re-fetched before every test, so the helpers and assertions all use the account
        // Launch.account returns for these arguments.
        account = Launch.account("alice@example.com", 1, 1);
    }

    /**
     * Sets only these five fields, and every message goes to INBOX, the folder whose title the
     * first test expects after launch; the date alone decides list order.
     */
    private void store(String uid, String from, String subject, long date, boolean read) {
        o message = new o();
        message.uid = uid;
        message.from = from;
        message.subject = subject;
        message.date = date;
        message.read = read;
        account.ab().c("INBOX").storeMessage(message);
    }

    private Activity launch() {
        Activity activity = Robolectric.buildActivity(DrawerActivity.class, Launch.launcher()).setup().get();
        // Drains work queued on the main thread during setup, so callers can assert on a filled
        // list straight away.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static b list(Activity activity) {
        return (b) activity.getFragmentManager().findFragmentById(R.id.message_list_container);
    }

    private static String row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, so the text does not depend on
        // which rows the ListView has laid out; the result is sender and subject joined by " | ".
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.sender)).getText() + " | " + ((TextView) row.findViewById(R.id.subject)).getText();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheInboxNewestFirstWithTitleAndUnreadCount() {
        // Stored out of date order (1, 3 then 2 million ms), so the assertions prove the list
        // sorts by date descending rather than by insertion or uid.
        store("1", "Bob <bob@example.com>", "Oldest", 1_000_000L, true);
        store("3", "carol@example.com", "Newest", 3_000_000L, false);
        store("2", "Dave <dave@example.com>", "Middle", 2_000_000L, false);
        Activity activity = launch();
        ListView list = list(activity).getView().findViewById(android.R.id.list);
        assertEquals(3, list.getCount());
        // A bare address shows as is, while "Name <address>" senders show only the name, as rows 1
        // and 2 expect.
        assertEquals("carol@example.com | Newest", row(list, 0));
        assertEquals("Dave | Middle", row(list, 1));
        assertEquals("Bob | Oldest", row(list, 2));
        assertEquals("Inbox", text(activity, R.id.actionbar_title_first));
        // Two of the three messages are stored unread, hence "2".
        assertEquals("2", text(activity, R.id.actionbar_unread_count));
    }

    @Test
    public void anEmptyInboxSaysNoMessages() {
        Activity activity = launch();
        // With nothing stored, the list's empty view is visible and carries the "No messages"
        // text.
        View empty = list(activity).getView().findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No messages", ((TextView) empty).getText().toString());
    }

    @Test
    public void tappingARowOpensItsMessageAndKeysMoveToTheNeighbours() {
        store("1", "Bob <bob@example.com>", "Older", 1_000_000L, false);
        store("2", "Carol <carol@example.com>", "Newer", 2_000_000L, false);
        Activity activity = launch();
        ListView list = list(activity).getView().findViewById(android.R.id.list);
        // Position 0 is uid 2, the newer message, because of newest-first order.
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new MessageReference(account.r(), "INBOX", "2", null), shownMessage(activity));
        // K moves down to the older message, uid 1; J below moves back up to uid 2.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_K));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new MessageReference(account.r(), "INBOX", "1", null), shownMessage(activity));
        assertTrue(list(activity).h(shownMessage(activity)));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_J));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new MessageReference(account.r(), "INBOX", "2", null), shownMessage(activity));
    }

    private static MessageReference shownMessage(Activity activity) {
        // Reads p() from whatever fragment sits in message_view_container; the cast assumes it is
        // the message view fragment.
        return ((com.fsck.k9.ui.messageview.f) activity.getFragmentManager()
                .findFragmentById(R.id.message_view_container)).p();
    }

    @Test
    public void aFinishedSyncOfTheFolderReloadsTheList() throws Exception {
        store("1", "Bob <bob@example.com>", "First", 1_000_000L, false);
        Activity activity = launch();
        b fragment = list(activity);
        // Stored after launch, so the list only shows it if the reported sync makes it reload.
        store("2", "Carol <carol@example.com>", "Arrived", 2_000_000L, false);
        // The controller reports from its own thread.
        Thread sync = new Thread(() -> fragment.b().a(account, "INBOX", 2, 1));
        sync.start();
        // join makes the report finish first, so anything it posted is already queued when the
        // looper is idled.
        sync.join();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Newest-first order puts the new message at row 0, and the badge now counts both unread
        // messages.
        assertEquals("Carol | Arrived", row(list, 0));
        assertEquals("2", text(activity, R.id.actionbar_unread_count));
    }

    @Test
    public void checkMailShowsProgressUntilTheSyncEnds() throws Exception {
        Activity activity = launch();
        MenuItem checkMail = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.check_mail);
        assertTrue(checkMail.isVisible());
        // Clicking check_mail must give the menu item an action view while the sync runs; after
        // the failure report it is expected to be null again.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.check_mail));
        assertNotNull(checkMail.getActionView());
        // No server is set up: the controller's report of the failed sync ends the progress.
        Thread sync = new Thread(() -> list(activity).b().a(account, "INBOX", "no server"));
        sync.start();
        sync.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(checkMail.getActionView());
    }
}
