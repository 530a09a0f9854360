package drabevio;

import android.content.Intent;
import android.os.Looper;

import com.fsck.k9.a_2;
import com.fsck.k9.k;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: a mail server, an account as the login screen saves it, the app started from the launcher. */
public class Launch {
    /**
     * Saves a new account that signs in with the password "secret" to IMAP and SMTP on the
     * loopback address at the given ports.
     */
    public static a_2 account(String email, int imapPort, int smtpPort) {
        k preferences = k.a(RuntimeEnvironment.getApplication());
        a_2 account = preferences.newAccount();
        account.email = account.username = account.description = email;
        // The name is the part before '@'; an email without '@' makes indexOf give -1 and
        // substring throw StringIndexOutOfBoundsException.
        account.name = email.substring(0, email.indexOf('@'));
        account.password = "secret";
        account.imapHost = account.smtpHost = "127.0.0.1";
        account.imapPort = imapPort;
        account.smtpPort = smtpPort;
        account.d(preferences);
        // The account is handed to preferences.b only when preferences.e() gives null.
        if (preferences.e() == null) {
            preferences.b(account);
        }
        return account;
    }

    /** A started GreenMail server on this machine whose user logs in with the email and "secret". */
    public static GreenMail server(int imapPort, int smtpPort, String email) {
        // Listens on the loopback address only; the two test classes use different ports,
        // 3143/3025 and 3144/3026.
        GreenMail server = new GreenMail(new ServerSetup[]{new ServerSetup(imapPort, "127.0.0.1", "imap"),
                new ServerSetup(smtpPort, "127.0.0.1", "smtp")});
        server.start();
        // The login name is the email itself, matching the username that account sets.
        server.setUser(email, email, "secret");
        return server;
    }

    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), DrawerActivity.class);
    }

    /** Whether, by Android's rules for the launch mode in the manifest and the intent's flags, the intent
     *  finishes a running DrawerActivity and starts a fresh one rather than handing it to onNewIntent. */
    public static boolean recreates(Intent intent) throws Exception {
        // The launch mode comes from the manifest; a component it does not declare makes
        // getActivityInfo throw NameNotFoundException.
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        // Both flags are masked so that CLEAR_TOP together with SINGLE_TOP gives false, because
        // that pair hands the intent to onNewIntent.
        return mode == android.content.pm.ActivityInfo.LAUNCH_MULTIPLE && (intent.getFlags()
                & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) == Intent.FLAG_ACTIVITY_CLEAR_TOP;
    }

    public static DrawerActivity start(Intent intent) throws InterruptedException {
        // setup() runs create, start, postCreate, resume and visible before background work gets
        // the 500 ms idle.
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class, intent).setup().get();
        idle(500);
        return activity;
    }

    /** Lets background work run for about ms milliseconds, running what it posts to the UI thread. */
    public static void idle(int ms) throws InterruptedException {
        // Runs ms / 50 rounds of 50 ms: idle(500) is 10 rounds, idle(120) is 2 rounds (100 ms),
        // and any value under 50 does nothing.
        for (int i = 0; i < ms / 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
