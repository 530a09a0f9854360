/*
 * Robolectric tests of the drawer's account header and the account and folder list screens.
 * Helpers click or long-click children of the header view the drawer adapter builds at position 0,
 * choose popup or dialog entries, accept any confirmation and idle so background work finishes.
 * Tests then check local stores, preferences, database files and started intents. As used here,
 * header child 1 acts on the first account created, child 2 on the second, and child 4 opens the
 * import/export dialog.
 */
package drabevio;

import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.fsck.k9.*;
import com.fsck.k9.a_2;
import com.fsck.k9.activity.*;
import com.fsck.k9.k;
import com.orangefo.email.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;

import static drabevio.Launch.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountToolsTest {
    static void msg(a_2 account, String folder, String uid) {
        var m = new com.fsck.k9.f.o();
        // uid and subject share one string, so tests can look it up among list texts.
        m.uid = m.subject = uid;
        account.ab().c(folder).storeMessage(m);
    }

    static ViewGroup header(DrawerActivity da) {
        var list = da.getDrawer().getListView();
        // Position 0 of the drawer list is the header; a null convertView makes the adapter build
        // it anew.
        return (ViewGroup) list.getAdapter().getView(0, null, list);
    }

    static Menu menu(DrawerActivity da, int row, int item) throws Exception {
        header(da).getChildAt(row).performLongClick();
        var popup = ShadowPopupMenu.getLatestPopupMenu();
        // With item 0 the popup is only opened and its menu returned for inspection; any other id
        // is clicked, and a confirmation dialog, if one appeared, is accepted with button -1,
        // AlertDialog.BUTTON_POSITIVE.
        if (item != 0) {
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
            var dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null)
                dialog.getButton(-1).performClick();
            idle(1000);
        }
        return popup.getMenu();
    }

    static String importExport(DrawerActivity da, int item) throws Exception {
        header(da).getChildAt(4).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle(300);
        // Returns the message of whichever dialog is latest after the choice; "" + turns a null
        // message into "null".
        return "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    @Test
    public void integratedInboxAndSwitching() throws Exception {
        msg(account("a@x", 1, 1), "INBOX", "A1");
        msg(account("b@x", 1, 1), "INBOX", "B1");
        k.a(K9.app).f().b().putBoolean("startIntegratedInbox", true).a();
        // The flag is saved and then reloaded into K9, so the launcher opens in the integrated
        // inbox.
        K9.loadPrefs(k.a(K9.app).f().prefs);
        var da = start(launcher());
        assertTrue(da.isIntegratedInbox());
        da.getDrawer().c();
        idle(100);
        var rows = Screen.texts(da.getDrawer().getListView());
        // The row after the integrated inbox title shows 2, one message from each account.
        assertEquals("2", rows.get(rows.indexOf(da.getString(R.string.integrated_inbox_title)) + 1));
        header(da).getChildAt(2).performClick();
        idle(300);
        rows = Screen.texts(da.findViewById(R.id.message_list_container));
        // Switching to the second account leaves the integrated inbox and shows only that
        // account's message, with no "null" row text.
        assertTrue(!da.isIntegratedInbox() && rows.contains("B1") && !rows.contains("A1") && !rows.contains("null"));
    }

    @Test
    public void accountMenu() throws Exception {
        a_2 alice = account("a@x", 1, 1), bob = account("b@x", 1, 1);
        msg(alice, "Trash", "T1");
        msg(alice, "Work", "W1");
        bob.enabled = false;
        bob.d(k.a(K9.app));
        var da = start(launcher());
        // The second account was disabled before launch, and its popup offers no clear item.
        assertNull(menu(da, 2, 0).findItem(R.id.clear));
        // Trash is opened first so that emptying it can also be checked in the visible list.
        da.openFolder("Trash");
        idle(300);
        menu(da, 1, R.id.empty_trash);
        assertFalse(Screen.texts(da.findViewById(R.id.message_list_container)).contains("T1"));
        assertEquals(0, alice.ab().c("Trash").getMessageCount());
        // Emptying the trash leaves the other folder's message in place.
        assertEquals(1, alice.ab().c("Work").getMessageCount());
        menu(da, 1, R.id.clear);
        assertEquals(0, alice.ab().c("Work").getMessageCount());
        menu(da, 1, R.id.recreate);
        // After recreate, no folder from getFolders has i() equal to "Work".
        assertTrue(alice.ab().getFolders().stream().noneMatch(f -> f.i().equals("Work")));
        // Cleared so the activity read below is the one that delete_account starts.
        shadowOf(da).clearNextStartedActivities();
        menu(da, 1, R.id.delete_account);
        assertEquals("[b@x]", k.a(da).b() + "");
        assertFalse(k.a(da).f().prefs.getAll().toString().contains(alice.r()));
        assertFalse(da.getDatabasePath(alice.r() + ".db").exists());
        // Deleting removes the account from the account list, its preference values and its
        // database file, then restarts DrawerActivity.
        assertEquals(DrawerActivity.class.getName(), shadowOf(da).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exportThenImport() throws Exception {
        a_2 alice = account("a@x", 1, 1), bob = account("b@x", 1, 1);
        var store = k.a(K9.app);
        store.f().b().putBoolean("startIntegratedInbox", true).a();
        var da = start(launcher());
        // Item 1 exports; the returned message contains the file path, which starts at its first
        // "/".
        var done = importExport(da, 1);
        // A snapshot of all preferences right after export, compared with the state after import.
        var exported = store.f().prefs.getAll();
        store.deleteAccount(bob);
        alice.description = "x";
        // The second account is deleted and the first one's description changed, so the import has
        // to restore both.
        alice.d(store);
        importExport(da, 0);
        var screen = shadowOf(Robolectric.buildActivity(Accounts.class, shadowOf(da).getNextStartedActivity()).setup().get());
        // Item 0 starts Accounts, which asks for a file; that result is faked with the exported
        // file's Uri and RESULT_OK (-1).
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, -1,
                new Intent().setData(android.net.Uri.fromFile(new File(done.substring(done.indexOf('/'))))));
        var main = screen.getNextStartedActivity();
        assertTrue(recreates(main));
        // The restart intent lists the r() values of both imported accounts in EXTRA_IMPORT.
        assertArrayEquals(new String[]{alice.r(), bob.r()}, main.getStringArrayExtra("EXTRA_IMPORT"));
        assertEquals(exported, store.f().prefs.getAll());
        assertTrue(K9.v());
        var dir = da.getExternalFilesDir(null);
        dir.renameTo(new File(dir + "0"));
        dir.createNewFile();
        // The external files directory is moved away and replaced by a plain file of the same
        // name, so the next export fails and shows the failure message.
        assertEquals(da.getString(R.string.settings_export_failure), importExport(da, 1));
    }

    @Test
    public void listsOpenWhatIsTapped() throws Exception {
        account("a@x", 1, 1);
        a_2 bob = account("b@x", 1, 1);
        msg(bob, "INBOX", "B1");
        // Work gets status "Offline", which its folder list row shows after the name, followed by
        // a count of 0.
        bob.ab().c("Work").setStatus("Offline");
        var accounts = Robolectric.buildActivity(Accounts.class).setup().get();
        var rows = (ListView) shadowOf(accounts).getContentView();
        // Row 1 of the account list opens the second account.
        shadowOf(rows).performItemClick(1);
        var da = start(shadowOf(accounts).getNextStartedActivity());
        da.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.show_folder_list));
        var folders = Robolectric.buildActivity(FolderList.class, shadowOf(da).getNextStartedActivity()).setup().get();
        rows = (ListView) shadowOf(folders).getContentView();
        assertEquals("[Work, Offline, 0]", Screen.texts(rows.getAdapter().getView(2, null, rows)) + "");
        shadowOf(rows).performItemClick(2);
        com.fsck.k9.search.LocalSearch search = shadowOf(folders).getNextStartedActivity().getParcelableExtra("search");
        // Tapping Work in the folder list passes a search naming that folder and the second
        // account.
        assertEquals("[Work]" + bob.r(), search.b() + search.g()[0]);
    }
}
