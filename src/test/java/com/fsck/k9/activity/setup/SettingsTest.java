/*
 * Robolectric tests that drive the drawer activity through its settings screens. Each setting is
 * changed in a screen started from a menu item, saved by pausing that screen, then read back from
 * reloaded preferences. The first test also checks that number keys switch folders. The second
 * test checks that push mail arrives from a GreenMail server without a notification.
 */
package com.fsck.k9.activity.setup;

import android.app.*;
import android.view.*;
import android.widget.*;

import com.fsck.k9.*;
import com.fsck.k9.activity.e;
import com.fsck.k9.k;
import com.icegreen.greenmail.util.*;
import com.orangefo.email.R;

import drabevio.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String ALICE = "alice@example.com";
    private DrawerActivity main;
    private ActivityController<?> screen;

    /**
     * A menuItem of 0 skips the menu, for when a click has already started the screen; the next
     * started intent is built into a real activity, and the view tagged with label is returned.
     */
    private View open(int menuItem, Class<? extends Activity> type, Object label) {
        if (menuItem != 0)
            main.onOptionsItemSelected(new RoboMenuItem(menuItem));
        // screen is replaced on each call, so field and pause always act on the most recent
        // screen.
        screen = Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivity()).setup();
        return field(label);
    }

    private View field(Object label) {
        return screen.get().getWindow().getDecorView().findViewWithTag(label);
    }

    @Test
    public void settingsAreSavedAndKeys1To4PickFolders() throws Exception {
        a_2 account = Launch.account(ALICE, 1, 1);
        for (String old : new String[]{"Old", "Old2", "Old3"}) {
            account.ab().c(old).setDisplayClass(com.fsck.k9.f.m.a_2.SECOND_CLASS);
        }
        main = Launch.start(Launch.launcher());
        ((CheckBox) open(R.id.app_settings, Prefs.class, "Threaded list")).setChecked(false);
        // Pausing the screen is what saves its values, so this must come before the preferences
        // are reloaded.
        screen.pause();
        K9.flags[5] = true;
        K9.loadPrefs(k.a(main).f().prefs);
        assertFalse(K9.aa());

        FooterTest.click(main, R.string.account_settings_signature_label);
        ((EditText) open(0, AccountSetupComposition.class, R.string.account_settings_signature_label)).setText("-- A");
        screen.pause();
        k.a(main).load();
        assertEquals("-- A", k.a(main).a(account.r()).signature);
        ((EditText) open(R.id.account_settings, AccountSettings.class, R.string.settings_port)).setText("");
        screen.pause();
        k.a(main).load();
        assertEquals(1, k.a(main).a(account.r()).imapPort);

        // Expected folder sizes for keys 2 to 6, with 8 footer rows added in the assert.
        int[] folders = {2, 5, 1, 4, 1};
        for (int key = 2; key < 7; key++) {
            if (key == 6) {
                ((Spinner) open(R.id.folder_settings, FolderSettings.class, R.string.settings_display_class)).setSelection(2);
                screen.pause();
            }
            // The key is KEYCODE_1 plus key % 4: keys 2, 3, 4, 5 and 6 press 3, 4, 1, 2 and 3, so
            // the expected counts are 10, 13, 9, 12 and 9; the second press of 3 gives a different
            // count because the display class was changed just before it.
            main.onKeyDown(KeyEvent.KEYCODE_1 + key % 4, null);
            Launch.idle(300);
            assertEquals(folders[key - 2] + 8, main.getDrawer().g().m_()); // and 8 footer rows
        }
    }

    /**
     * Unchecks notifications, picks a push mode, saves by pausing, then waits and returns j from
     * what the drawer's first item holds.
     */
    private boolean push(int mode) throws Exception {
        ((CheckBox) open(R.id.account_settings, AccountSettings.class, main.getString(R.string.settings_notify)))
                .setChecked(false);
        ((Spinner) field(R.string.settings_push_mode)).setSelection(mode);
        screen.pause();
        Launch.idle(1500);
        return ((e) main.getDrawer().b(0).k()).j;
    }

    @Test
    public void pushBringsMailSilentlyWithNotificationsOff() throws Exception {
        GreenMail server = Launch.server(3240, 3241, ALICE);
        try {
            Launch.account(ALICE, 3240, 3241);
            main = Launch.start(Launch.launcher());
            // Push mode 1 must turn j on; mode 0 at the end turns it off again.
            assertTrue(push(1));
            GreenMailUtil.sendTextEmail(ALICE, ALICE, "News", "Hi", server.getSmtp().getServerSetup());
            Launch.idle(3000);
            assertTrue(Screen.texts(main.getWindow().getDecorView()).contains("News"));
            // Mail came in, but no notification was posted, because notifications were switched
            // off in push.
            assertTrue(shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
            assertFalse(push(0));
        } finally {
            server.stop();
        }
    }
}
