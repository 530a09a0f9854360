/*
 * Robolectric tests of the main drawer activity. They cover the redirects taken at launch or later
 * (no account, an old database, storage going away) and the folder rows the drawer shows, with
 * their order. They also cover intents that open a message or the unified inbox, mail checks
 * against a local GreenMail server with the notification they post, and the delayed sync of
 * imported accounts. Most tests create accounts with Launch.account, start the activity with
 * Launch.start and idle for fixed periods before reading texts through Screen.texts.
 */
package drabevio;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.fsck.k9.a_2;
import com.fsck.k9.activity.Accounts;
import com.fsck.k9.activity.UpgradeDatabases;
import com.fsck.k9.f.m;
import com.fsck.k9.f.o;
import com.fsck.k9.g.t;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.orangefo.email.R;

import drabevio.activity.ActivityLoginScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {
    @Test
    public void launchWithoutAccountOpensLoginScreenAndFinishes() {
        // Only create runs, so the redirect taken during creation is checked without the rest of
        // the lifecycle.
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class, Launch.launcher()).create().get();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityLoginScreen.class.getName(), next.getComponent().getClassName());
    }

    private static void message(a_2 account, String folder, String uid, boolean read) {
        o message = new o();
        message.uid = uid;
        message.subject = "Subject " + uid;
        message.from = "bob@example.com";
        // The date is the uid as seconds in milliseconds, so a larger uid is newer: "2" gives
        // 2000.
        message.date = Long.parseLong(uid) * 1000;
        message.read = read;
        account.ab().c(folder).storeMessage(message);
    }

    @Test
    public void drawerListsTheShownFoldersInOrderWithTheInboxSelectedAndOpensATappedFolder() throws Exception {
        a_2 account = Launch.account("alice@example.com", 1, 1);
        message(account, "INBOX", "1", false);
        message(account, "INBOX", "2", true);
        message(account, "Archive", "3", false);
        // Sent is put in the top group, the bracketed folder is only created through getId(), and
        // Old is set to SECOND_CLASS; the assertions expect Sent listed and the other two hidden.
        account.ab().c("Sent").setInTopGroup(true);
        account.ab().c("[Gmail]").getId();
        account.ab().c("Old").setDisplayClass(m.a_2.SECOND_CLASS);
        DrawerActivity activity = Launch.start(Launch.launcher());
        activity.getDrawer().c();
        // The drawer is prompted with c() and the looper idled so its rows exist before they are
        // read.
        Launch.idle(200);
        ListView rows = activity.getDrawer().getListView();
        List<String> texts = Screen.texts(rows);
        assertTrue(texts.toString(), texts.get(0).startsWith("alice"));
        int inbox = texts.indexOf("Inbox");
        // The row after Inbox shows 1, because only uid 1 is unread.
        assertEquals("1", texts.get(inbox + 1));
        // Sent, in the top group, sorts before Archive even though only Archive holds a message.
        assertTrue(texts.toString(), inbox < texts.indexOf("Sent") && texts.indexOf("Sent") < texts.indexOf("Archive"));
        assertFalse(texts.contains("[Gmail]"));
        assertFalse(texts.contains("Old"));
        assertEquals(activity.getString(R.string.special_mailbox_name_inbox),
                ((android.widget.TextView) activity.findViewById(R.id.actionbar_title_first)).getText().toString());

        // Finds the Sent row through the object that each drawer item's k() returns rather than by
        // text; sent stays -1 if no row matches.
        int sent = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            Object folder = item instanceof com.mikepenz.materialdrawer.d.i ? ((com.mikepenz.materialdrawer.d.i) item).k() : null;
            if (folder instanceof com.fsck.k9.activity.e && "Sent".equals(((com.fsck.k9.activity.e) folder).b)) {
                sent = i;
            }
        }
        // The row is clicked with its own view, its position and an id equal to the position.
        rows.performItemClick(rows.getAdapter().getView(sent, null, rows), sent, sent);
        Launch.idle(200);
        assertEquals("Sent", ((android.widget.TextView) activity.findViewById(R.id.actionbar_title_first)).getText());
    }

    @Test
    public void viewAndShortcutIntentsAndTheComposeButtonOpenWhatTheyName() throws Exception {
        a_2 first = Launch.account("alice@example.com", 1, 1), second = Launch.account("bob@example.com", 1, 1);
        message(first, "INBOX", "1", false);
        message(second, "INBOX", "2", false);
        // A view URI made of the account's O() value, the folder and uid 1 opens that message
        // directly.
        DrawerActivity activity = Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse("k9://m/" + first.O()
                + "/INBOX/1")).setClass(RuntimeEnvironment.getApplication(), DrawerActivity.class));
        com.fsck.k9.ui.messageview.f view = (com.fsck.k9.ui.messageview.f) activity.getFragmentManager()
                .findFragmentById(R.id.message_view_container);
        assertEquals("1", view.p().getUid());
        // A unified-inbox shortcut sent to the running activity shows messages from both accounts.
        activity.onNewIntent(new Intent("shortcut").putExtra("special_folder", "unified_inbox"));
        Launch.idle(200);
        List<String> texts = Screen.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                activity.getString(R.string.integrated_inbox_title), "Subject 1", "Subject 2")));
        activity.findViewById(R.id.floatAction).performClick();
        assertEquals(com.fsck.k9.activity.MessageCompose.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((android.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.set_sort, 0);
        // set_sort must work inside the activity, so nothing is started after the compose activity
        // taken above.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checkMailBringsNewMailWithANotificationThatOpeningTheAccountCancels() throws Exception {
        GreenMail server = Launch.server(3145, 3027, "alice@example.com");
        try {
            // The account uses the same two ports as the server. Work is created locally first,
            // then on the server holding W1.
            Launch.account("alice@example.com", 3145, 3027).ab().c("Work").getId();
            server.getManagers().getImapHostManager().createMailbox(server.setUser("alice@example.com", "secret"), "Work")
                    .store(GreenMailUtil.newMimeMessage("Subject: W1\r\n\r\nw"));
            ActivityController<DrawerActivity> controller = Robolectric.buildActivity(DrawerActivity.class,
                    Launch.launcher()).setup();
            DrawerActivity activity = controller.get();
            // The message arrives on the server after start-up, so only the check_mail action can
            // bring it in.
            GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "News", "Fresh",
                    server.getSmtp().getServerSetup());
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.check_mail));
            // 3000 ms give the check time to reach the server.
            Launch.idle(3000);
            assertTrue(Screen.texts(activity.getWindow().getDecorView()).contains("News"));
            NotificationManager notifications = activity.getSystemService(NotificationManager.class);
            assertEquals(1, shadowOf(notifications).getAllNotifications().size());
            controller.pause().resume();
            // The new mail posts one notification, and pausing then resuming the activity clears
            // it.
            assertEquals(0, shadowOf(notifications).getAllNotifications().size());
            activity.openFolder("Work");
            Launch.idle(2000);
            activity.getDrawer().c();
            Launch.idle(200);
            assertTrue(Screen.texts(activity.findViewById(R.id.message_list_container)).contains("W1"));
            List<String> texts = Screen.texts(activity.getDrawer().getListView());
            // After opening Work and prompting the drawer again, the Work row count reads 1 for
            // the unread W1.
            assertEquals("1", texts.get(texts.indexOf("Work") + 1));
        } finally {
            server.stop();
        }
    }

    @Test
    public void importedAccountsSyncTheirInboxesTwoSecondsLaterOthersBeforeTheDevicesOwn() throws Exception {
        a_2 device = Launch.account("dave@example.com", 1, 1);
        a_2 other = Launch.account("olga@example.com", 1, 1);
        // Only the first account is added to the AccountManager, which makes it the device's own
        // account.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(
                new Account("dave@example.com", "com.example"));
        final List<String> synced = new ArrayList<>();
        // Records account.a() each time b is called with an account and folder, giving the sync
        // order.
        com.fsck.k9.c.b.a(RuntimeEnvironment.getApplication()).a(new com.fsck.k9.activity.a_2() {
            @Override
            public void b(a_2 account, String folder) {
                synced.add(account.a());
            }
        });
        Launch.start(Launch.launcher().putExtra("EXTRA_IMPORT", new String[]{device.r(), other.r()}));
        // Nothing syncs right away.
        assertTrue(synced.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Launch.idle(1000);
        // After two seconds of looper time and one more second of idling, the other account has
        // synced before the device's own, though it is listed second.
        assertEquals(Arrays.asList("olga@example.com", "dave@example.com"), synced);
    }

    @Test
    public void storageOfTheOpenAccountGoingAwaySendsTheScreenToTheAccountList() throws Exception {
        a_2 account = Launch.account("alice@example.com", 1, 1);
        DrawerActivity activity = Launch.start(Launch.launcher());
        // Marking the storage from account.y() unavailable while the screen runs must finish it
        // and open Accounts.
        t.a(activity).setAvailable(account.y(), false);
        Launch.idle(100);
        assertTrue(activity.isFinishing());
        assertEquals(Accounts.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOldLocalStoreIsUpgradedBeforeTheMainScreenOpens() throws Exception {
        a_2 account = Launch.account("alice@example.com", 1, 1);
        // An empty database file at the account's path is taken as an old store that needs
        // upgrading.
        SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath(account.r() + ".db"),
                null).close();
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class, Launch.launcher()).create().get();
        assertTrue(activity.isFinishing());
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpgradeDatabases.class.getName(), upgrade.getComponent().getClassName());
        UpgradeDatabases screen = Robolectric.buildActivity(UpgradeDatabases.class, upgrade).setup().get();
        Launch.idle(500);
        assertFalse(account.ab().needsUpgrade());
        assertTrue(screen.isFinishing());
        // UpgradeDatabases upgrades in the background, then finishes and starts an ACTION_MAIN
        // intent to reopen the main screen.
        assertEquals(Intent.ACTION_MAIN, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
