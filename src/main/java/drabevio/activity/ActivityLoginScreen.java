/*
 * Validates the typed login fields on the UI thread, fills a new account from them and checks it
 * on a background thread through checkSettings of com.fsck.k9.c.b. On success the work moves to
 * loadAccount on the UI thread; on failure the screen shows the error and enables the button
 * again. loadAccount passes the account to d, makes two a calls on the controller and opens
 * DrawerActivity once the second call reports either result.
 */
package drabevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import com.fsck.k9.a_2;
import com.fsck.k9.activity.SimpleScreen;
import com.fsck.k9.k;
import com.orangefo.email.R;

import drabevio.DrawerActivity;

/**
 * Adds an account: checks the typed settings against the servers, then saves the account, loads its
 * folders and inbox and opens the main screen on it.
 */
public class ActivityLoginScreen extends Activity {
    /**
     * Parallel to NAMES: the same index gives a field and its label, and field(i) reads FIELDS[i],
     * so 0 is the email, 3 the IMAP port and 5 the SMTP port.
     */
    private static final int[] FIELDS = {R.id.login_email, R.id.login_password, R.id.login_imap_host,
            R.id.login_imap_port, R.id.login_smtp_host, R.id.login_smtp_port};
    private static final int[] NAMES = {R.string.login_email, R.string.login_password, R.string.login_imap_host,
            R.string.login_imap_port, R.string.login_smtp_host, R.string.login_smtp_port};
    private TextView message;

    public static void a(Context context) {
        context.startActivity(SimpleScreen.intent(context, ActivityLoginScreen.class, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_login);
        message = (TextView) findViewById(R.id.login_message);
        findViewById(R.id.login_button).setOnClickListener(view -> signIn());
    }

    private String field(int index) {
        return ((EditText) findViewById(FIELDS[index])).getText().toString().trim();
    }

    private static int port(String text) {
        try {
            int port = Integer.parseInt(text);
            // Only 1 to 65535 passes; "0", "65536" and "abc" all give -1.
            return port > 0 && port < 65536 ? port : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void signIn() {
        for (int i = 0; i < FIELDS.length; i++) {
            if (field(i).isEmpty()) {
                // Stops at the first empty field and names it.
                message.setText(getString(R.string.login_missing, getString(NAMES[i])));
                return;
            }
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(field(0)).matches()) {
            message.setText(R.string.login_bad_email);
            return;
        }
        int imapPort = port(field(3)), smtpPort = port(field(5));
        if (imapPort < 0 || smtpPort < 0) {
            message.setText(R.string.login_bad_port);
            return;
        }
        final k preferences = k.a(this);
        final a_2 account = preferences.newAccount();
        account.email = account.username = account.description = field(0);
        account.name = field(0).substring(0, field(0).indexOf('@'));
        account.password = field(1);
        account.imapHost = field(2);
        account.imapPort = imapPort;
        // 993 picks SSL and any other port, such as 143, picks NONE; the SMTP line does the same
        // for 465.
        account.imapSecurity = imapPort == 993 ? "SSL" : "NONE";
        account.smtpHost = field(4);
        account.smtpPort = smtpPort;
        account.smtpSecurity = smtpPort == 465 ? "SSL" : "NONE";
        message.setText(R.string.login_checking);
        // Disabled so that another tap cannot start a second check before this one answers.
        findViewById(R.id.login_button).setEnabled(false);
        new Thread(() -> {
            try {
                com.fsck.k9.c.b.a(this).checkSettings(account);
                // Views are touched only on the UI thread, so both outcomes go through
                // runOnUiThread.
                runOnUiThread(() -> loadAccount(preferences, account));
            } catch (com.fsck.k9.f.q e) {
                runOnUiThread(() -> {
                    message.setText(getString(R.string.login_failed, e.getMessage()));
                    findViewById(R.id.login_button).setEnabled(true);
                });
            }
        }).start();
    }

    private void loadAccount(k preferences, final a_2 account) {
        account.d(preferences);
        if (preferences.e() == null) {
            preferences.b(account);
        }
        message.setText(R.string.login_loading);
        final Intent open = DrawerActivity.createAccountIntent(this, account, false);
        // Either callback, the one with counts or the one with an error, opens the account and
        // closes this screen, so a load failure still leads to the main screen.
        com.fsck.k9.activity.a_2 opener = new com.fsck.k9.activity.a_2() {
            @Override
            public void a(a_2 a, String folder, int total, int newMessages) { open(); }

            @Override
            public void a(a_2 a, String folder, String error) { open(); }

            private void open() {
                runOnUiThread(() -> {
                    startActivity(open);
                    finish();
                });
            }
        };
        com.fsck.k9.c.b controller = com.fsck.k9.c.b.a(this);
        controller.a(account, true, null);
        controller.a(account, account.e(), opener, null);
    }
}
