/*
 * Builds the account settings screen from SettingsScreen's field helpers. Opened through b, it
 * shows only the new-mail checkbox. Opened through a, it also shows the description, display and
 * push modes, and the IMAP and SMTP connection fields. On pause each field writes into the
 * account, then save passes it to account.d and calls MailService.b.
 */
package com.fsck.k9.activity.setup;

import android.content.Context;

import com.fsck.k9.a_2;
import com.fsck.k9.service.MailService;
import com.orangefo.email.R;

import static android.text.InputType.*;

/** An account's settings; opened for its notifications, only those. */
public class AccountSettings extends SettingsScreen {
    public static final String EXTRA_NOTIFICATIONS = "notifications";
    /**
     * These are the strings MailServer compares against: "SSL" and "STARTTLS" turn on their
     * encryption, and "NONE" leaves both off.
     */
    private static final String[] SECURITY = {"NONE", "SSL", "STARTTLS"};

    public static void a(Context context, a_2 account) {
        context.startActivity(intent(context, AccountSettings.class, account));
    }

    public static void b(Context context, a_2 account) {
        context.startActivity(intent(context, AccountSettings.class, account).putExtra(EXTRA_NOTIFICATIONS, true));
    }

    @Override
    protected void fields() {
        check(getString(R.string.settings_notify), account.notifyNewMail, v -> account.notifyNewMail = v);
        // Only the presence of the extra counts, not its value.
        if (getIntent().hasExtra(EXTRA_NOTIFICATIONS)) {
            return;
        }
        text(R.string.settings_description, account.s(), TYPE_CLASS_TEXT, v -> account.description = v);
        choice(R.string.settings_display_mode, a_2.c.values(), account.P(), account::b);
        choice(R.string.settings_push_mode, a_2.c.values(), account.R(), account::setFolderPushMode);
        text(R.string.settings_imap_host, account.imapHost, TYPE_CLASS_TEXT, v -> account.imapHost = v);
        // One to five digits replace the port, such as "587". An empty or non-numeric entry such
        // as "abc" keeps the old port.
        text(R.string.settings_port, account.imapPort, TYPE_CLASS_NUMBER,
                v -> account.imapPort = v.matches("\\d{1,5}") ? Integer.parseInt(v) : account.imapPort);
        choice(R.string.settings_security, SECURITY, account.imapSecurity, v -> account.imapSecurity = v);
        text(R.string.settings_smtp_host, account.smtpHost, TYPE_CLASS_TEXT, v -> account.smtpHost = v);
        text(R.string.settings_port, account.smtpPort, TYPE_CLASS_NUMBER,
                v -> account.smtpPort = v.matches("\\d{1,5}") ? Integer.parseInt(v) : account.smtpPort);
        choice(R.string.settings_security, SECURITY, account.smtpSecurity, v -> account.smtpSecurity = v);
        text(R.string.settings_username, account.username, TYPE_CLASS_TEXT, v -> account.username = v);
        // The password variation masks the typed characters.
        text(R.string.settings_password, account.password, TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD,
                v -> account.password = v);
    }

    @Override
    protected void save() {
        account.d(com.fsck.k9.k.a(this));
        MailService.b(this, null);
    }
}
