/*
 * Drives the login screen against a local GreenMail server that holds one user and one message.
 * Fields are filled, the button is clicked and the UI thread is idled until an outcome shows. Good
 * settings must save the account, load its inbox and hand over to DrawerActivity. Bad or refused
 * settings must leave only a message and an enabled button behind.
 */
package drabevio.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fsck.k9.a_2;
import com.fsck.k9.k;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.orangefo.email.R;

import drabevio.DrawerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginScreenTest {
    private GreenMail server;
    private ActivityLoginScreen screen;

    @Before
    public void setUp() {
        server = drabevio.Launch.server(3144, 3026, "alice@example.com");
        // The only message in the inbox, so the loaded INBOX later counts exactly one.
        GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Welcome", "Hello Alice",
                server.getSmtp().getServerSetup());
        screen = Robolectric.buildActivity(ActivityLoginScreen.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The fields are filled in this order: email, password, IMAP host, IMAP port, SMTP host, SMTP
     * port. typed needs at least six values.
     */
    private String signIn(String... typed) throws InterruptedException {
        int[] fields = {R.id.login_email, R.id.login_password, R.id.login_imap_host, R.id.login_imap_port,
                R.id.login_smtp_host, R.id.login_smtp_port};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(typed[i]);
        }
        TextView message = screen.findViewById(R.id.login_message);
        // The earlier text is kept so that, when one test signs in several times, the loop waits
        // for a new outcome. If the new outcome's text equals the old one, the loop runs its full
        // 200 × 50 ms = 10 s and still returns it.
        String before = message.getText().toString();
        screen.findViewById(R.id.login_button).performClick();
        for (int i = 0; i < 200 && !screen.isFinishing() && (message.getText().toString().equals(before)
                || message.getText().toString().equals(screen.getString(R.string.login_checking))
                || message.getText().toString().equals(screen.getString(R.string.login_loading))); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return message.getText().toString();
    }

    @Test
    public void goodSettingsSaveTheAccountLoadItsInboxAndOpenTheMainScreen() throws Exception {
        // An account saved beforehand with dummy ports 1 takes index 0, so the signed-in account
        // is expected at index 1.
        drabevio.Launch.account("bob@example.com", 1, 1);
        signIn("alice@example.com", "secret", "127.0.0.1", "3144", "127.0.0.1", "3026");
        assertTrue(screen.isFinishing());
        a_2 account = k.a(RuntimeEnvironment.getApplication()).b().get(1);
        assertEquals("alice@example.com", account.a());
        assertEquals(1, account.ab().c("INBOX").getMessageCount());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
        // The started intent names the new account through its "account" extra, using the value of
        // r().
        assertEquals(account.r(), next.getStringExtra("account"));
        // The drawer is started with standard launch mode and CLEAR_TOP without SINGLE_TOP, so any
        // running drawer is rebuilt.
        assertTrue(drabevio.Launch.recreates(next));
        var main = drabevio.Launch.start(next);
        main.getDrawer().c();
        drabevio.Launch.idle(200);
        // The drawer lists the pre-saved account as well, so opening the drawer shows both
        // accounts.
        assertTrue(drabevio.Screen.texts(main.getDrawer().getListView()).toString().contains("bob@example.com"));
    }

    @Test
    public void emptyWrongOrRefusedSettingsShowAMessageAndSaveNothing() throws Exception {
        // Four failures run on the same screen in turn: an empty password, the address "alice",
        // port 70000 (beyond the TCP range), and a password the server refuses. Each failure must
        // leave the screen open for the next attempt.
        assertEquals(screen.getString(R.string.login_missing, screen.getString(R.string.login_password)),
                signIn("alice@example.com", "", "127.0.0.1", "3144", "127.0.0.1", "3026"));
        assertEquals(screen.getString(R.string.login_bad_email),
                signIn("alice", "secret", "127.0.0.1", "3144", "127.0.0.1", "3026"));
        assertEquals(screen.getString(R.string.login_bad_port),
                signIn("alice@example.com", "secret", "127.0.0.1", "70000", "127.0.0.1", "3026"));
        String refused = signIn("alice@example.com", "wrong", "127.0.0.1", "3144", "127.0.0.1", "3026");
        assertTrue(refused, refused.startsWith("Could not sign in"));
        // No account was saved beforehand here, so an empty list proves none of the four attempts
        // saved one.
        assertTrue(k.a(RuntimeEnvironment.getApplication()).b().isEmpty());
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.login_button).isEnabled());
    }
}
