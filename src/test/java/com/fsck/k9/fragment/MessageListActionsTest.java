/*
 * Robolectric tests of the message list in the drawer activity. Messages are written straight into
 * local folders, and the list rows are read back as text to check sorting, threading, filtering,
 * search and which menu items show. Other tests drive selection, keys, fling and dialogs against a
 * GreenMail server and then check the server's mailboxes. The last test checks the SQL and
 * arguments built by LocalSearch.
 */
package com.fsck.k9.fragment;

import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.fsck.k9.a_2;
import com.fsck.k9.f.o;
import com.fsck.k9.search.*;
import com.icegreen.greenmail.util.*;
import com.orangefo.email.R;

import drabevio.*;

import jakarta.mail.Flags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;

import static com.fsck.k9.search.SearchSpecification.a_2.*;
import static com.fsck.k9.search.SearchSpecification.b.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageListActionsTest {
    // "from|subject|text"; even uids read, uid 2 flagged, text "<n>" replies to n.
    private static void store(a_2 account, String folder, int uid, String... messages) {
        for (String message : messages) {
            // A limit of -1 keeps trailing empty fields, so "bob@x|a|" still gives three parts
            // with an empty text.
            var parts = message.split("\\|", -1);
            var m = new o();
            m.uid = "" + uid;
            m.from = parts[0];
            m.subject = parts[1];
            m.text = m.inReplyTo = parts[2];
            // Dates grow with the uid, so later messages are newer.
            m.date = uid * 1000L;
            m.flagged = uid == 2;
            m.read = uid % 2 == 0;
            // The post-increment gives this message the current uid and the next message the
            // following one.
            m.messageId = "<" + uid++ + ">";
            account.ab().c(folder).storeMessage(m);
        }
    }

    private static ListView list(DrawerActivity da) {
        return da.findViewById(android.R.id.list);
    }

    /**
     * Hides each row's date, so the text does not depend on time, then joins the row's texts with
     * spaces and ends each row with ";".
     */
    private static String rows(DrawerActivity da) throws Exception {
        Launch.idle(300);
        var rows = "";
        for (int i = 0; i < list(da).getCount(); i++) {
            var row = list(da).getAdapter().getView(i, null, list(da));
            row.findViewById(R.id.date).setVisibility(View.GONE);
            rows += String.join(" ", Screen.texts(row)) + ";";
        }
        return rows;
    }

    /**
     * One digit per item, in the order search, search_remote, send_messages, expunge, check_mail;
     * e.g. "10011" means search, expunge and check_mail are visible.
     */
    private static String shown(DrawerActivity da) {
        var menu = ((Toolbar) da.findViewById(R.id.toolbar)).getMenu();
        String shown = "";
        for (int id : new int[]{R.id.search, R.id.search_remote, R.id.send_messages, R.id.expunge, R.id.check_mail}) {
            shown += menu.findItem(id).isVisible() ? 1 : 0;
        }
        return shown;
    }

    /**
     * An id of 0 skips the menu, and a key of 0 sends KEYCODE_UNKNOWN.
     */
    private static void act(DrawerActivity da, int id, int key) throws Exception {
        if (id != 0) {
            da.onOptionsItemSelected(new RoboMenuItem(id));
        }
        da.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        Launch.idle(300);
    }

    @Test
    public void sortsThreadsFiltersSearchesAndMenus() throws Exception {
        var account = Launch.account("a@x.org", 3218, 3219);
        // INBOX uids 1 to 4: Zed "Hi" (unread), Amy "Re: Hi" (read, flagged, replying to <1>), bob
        // "a" (unread) and Cy "B" (read).
        store(account, "INBOX", 1, "Zed <z@x>|Hi|bye", "Amy <a@x>|Re: Hi|<1>", "bob@x|a|", "Cy <c@x>|B|");
        store(account, "Archive", 5, "x|b|");
        store(Launch.account("b@x.org", 3218, 3219), "INBOX", 6, "x|b|");
        var da = Launch.start(Launch.launcher());
        // Newest first, and Zed's and Amy's messages form one thread row, shown as Amy with a
        // count of 2 and a star.
        assertEquals("Cy B;bob@x a;Amy 2 ★ Re: Hi;", rows(da));
        assertEquals("10011", shown(da));
        // The subject sort runs a, B, Re: Hi regardless of case, and selecting it again reverses
        // the order.
        act(da, R.id.set_sort_subject, 0);
        assertEquals("bob@x a;Cy B;Amy 2 ★ Re: Hi;", rows(da));
        act(da, R.id.set_sort_subject, 0);
        assertEquals("Amy 2 ★ Re: Hi;Cy B;bob@x a;", rows(da));
        act(da, R.id.set_sort_flag, KeyEvent.KEYCODE_O);
        assertEquals("bob@x a;Amy 2 ★ Re: Hi;Cy B;", rows(da));
        act(da, 0, KeyEvent.KEYCODE_I);
        assertEquals("Cy B;bob@x a;Amy 2 ★ Re: Hi;", rows(da));
        // Clicking the thread row lists its two messages and puts the thread subject in the title.
        list(da).performItemClick(null, 2, 0);
        assertEquals("Amy ★ Re: Hi;Zed Hi;", rows(da));
        assertEquals("Re: Hi", ((TextView) da.findViewById(R.id.actionbar_title_first)).getText().toString());
        da.onBackPressed();
        assertEquals("Cy B;bob@x a;Amy 2 ★ Re: Hi;", rows(da));
        assertEquals("10011", shown(da));
        // The title opens the filter popup; the filter at index 1 leaves only uids 3 and 1, the
        // odd and therefore unread ones.
        da.findViewById(R.id.title_layout).performClick();
        var filters = (ListView) shadowOf(getApplication()).getLatestPopupWindow().getContentView();
        filters.getAdapter().getView(1, null, filters).performClick();
        assertEquals("bob@x a;Zed Hi;", rows(da));
        // The search for " b " also finds the b messages in Archive and in the second account.
        da.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", " b "));
        assertEquals("x b;x b;Cy B;bob@x a;Zed Hi;", rows(da));
        // In the Outbox the menu shows only search and send_messages.
        da.onNewIntent(new Intent().putExtra("account", account.r()).putExtra("folder", a_2.OUTBOX));
        rows(da);
        assertEquals("10100", shown(da));
    }

    @Test
    public void selectionActionsReachStoreAndServer() throws Exception {
        var server = drabevio.Launch.server(3210, 3211, "al@x.org");
        try {
            var user = server.setUser("al@x.org", "al@x.org", "secret");
            for (int i = 0; i < 3; i++) {
                GreenMailUtil.sendTextEmail("al@x.org", "bo@x.org", "s", "hi", server.getSmtp().getServerSetup());
            }
            // Local Trash of the account, checked after the selection is moved there.
            var trash = Launch.account("al@x.org", 3210, 3211).ab().c("Trash");
            var da = Launch.start(Launch.launcher());
            act(da, R.id.check_mail, 0);
            Launch.idle(3000);
            list(da).getOnItemLongClickListener().onItemLongClick(list(da), null, 0, 0);
            act(da, 0, KeyEvent.KEYCODE_G);
            var at = new int[2];
            // The fling starts five pixels inside the third row.
            list(da).getChildAt(2).getLocationInWindow(at);
            var start = MotionEvent.obtain(0, 0, 0, 5, at[1] + 5, 0);
            da.onFling(start, start);
            act(da, 0, KeyEvent.KEYCODE_D);
            act(da, R.id.select_all, KeyEvent.KEYCODE_Z);
            act(da, R.id.select_all, KeyEvent.KEYCODE_M);
            var dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            // Chooses Trash as the target in the dialog.
            dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf("Trash"));
            assertEquals("", rows(da));
            assertEquals(1, trash.g());
            Launch.idle(2000);
            // After a wait, the server's Trash holds all three messages, one of them not seen.
            assertEquals("[false, true, true]", server.getManagers().getImapHostManager().getFolder(user, "Trash")
                    .getMessages().stream().map(m -> m.getFlags().contains(Flags.Flag.SEEN)).sorted().toList().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void outboxSendAndServerSearchFromTheListReachTheServer() throws Exception {
        var server = Launch.server(3212, 3213, "ol@x.org");
        try {
            for (String subject : new String[]{"alpha", "beta"}) {
                GreenMailUtil.sendTextEmail("ol@x.org", "bo@x.org", subject, "hi", server.getSmtp().getServerSetup());
            }
            var account = Launch.account("ol@x.org", 3212, 3213);
            var out = new o();
            out.uid = "9";
            out.to = "bo@x.org";
            out.subject = "out";
            out.text = "";
            // A message placed straight into the Outbox; send_messages must deliver it as the
            // third message received, after alpha and beta.
            account.ab().c(a_2.OUTBOX).storeMessage(out);
            var da = Launch.start(Launch.launcher());
            da.openFolder(a_2.OUTBOX);
            Launch.idle(300);
            act(da, R.id.send_messages, 0);
            Launch.idle(2000);
            assertEquals("out", server.getReceivedMessages()[2].getSubject());
            // app_data limits the search to this account's INBOX; nothing has been synced yet, so
            // the local search shows no rows until search_remote fetches beta.
            var appData = new android.os.Bundle();
            appData.putString("com.fsck.k9.search_account", account.r());
            appData.putString("com.fsck.k9.search_folder", "INBOX");
            da.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "beta").putExtra("app_data", appData));
            assertEquals("", rows(da));
            act(da, R.id.search_remote, 0);
            Launch.idle(2000);
            assertEquals("bo@x.org beta;", rows(da));
        } finally {
            server.stop();
        }
    }

    @Test
    public void searchConditionsBecomeParameterisedSql() {
        var search = new LocalSearch();
        search.a(FLAGGED, "1", EQUALS);
        search.a(READ, "1", NOT_EQUALS);
        search.b(new SearchSpecification.SearchCondition(SENDER, CONTAINS, "5%_\\"));
        search.b(new SearchSpecification.SearchCondition(MESSAGE_CONTENTS, CONTAINS, "x'"));
        search.c("f");
        var args = new ArrayList<String>();
        // Every value becomes a ? placeholder, and the clause always starts with m.deleted = 0;
        // the two CONTAINS conditions are joined with OR in parentheses, and c("f") adds the
        // folder name.
        assertEquals("m.deleted = 0 AND m.flagged = ? AND m.read != ? AND (m.sender_list LIKE ? ESCAPE '\\'"
                + " OR m.text LIKE ? ESCAPE '\\') AND f.name IN (?)", search.buildWhere(null, args));
        // LIKE values are wrapped in % and escape %, _ and \ with a backslash, e.g. 5%_\ becomes
        // %5\%\_\\%; the quote in x' is not escaped because it is passed as an argument.
        assertEquals(Arrays.asList("1", "1", "%5\\%\\_\\\\%", "%x'%", "f"), args);
    }
}
