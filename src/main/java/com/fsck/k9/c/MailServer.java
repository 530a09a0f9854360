/*
 * Turns an account's server fields into Jakarta Mail sessions and opens a logged-in IMAP store or
 * SMTP transport. Each connection gets a new session with its own properties. Both log in with the
 * username, or with the email address when no username is set.
 */
package com.fsck.k9.c;

import com.fsck.k9.a_2;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.Transport;

import java.util.Properties;

/** Opens IMAP and SMTP sessions to the servers an account names; the caller closes them. */
public final class MailServer {
    /**
     * The value is in milliseconds and applies to connecting, reading and writing.
     */
    private static final String TIMEOUT = "15000";

    private MailServer() {}

    /** A logged in IMAP store. */
    public static Store imap(a_2 account) throws MessagingException {
        Store store = session("imap", account.imapHost, account.imapPort, account.imapSecurity).getStore("imap");
        store.connect(account.imapHost, account.imapPort, login(account), account.password);
        return store;
    }

    /** A connected and authenticated SMTP transport. */
    public static Transport smtp(a_2 account) throws MessagingException {
        Transport transport = session("smtp", account.smtpHost, account.smtpPort, account.smtpSecurity)
                .getTransport("smtp");
        transport.connect(account.smtpHost, account.smtpPort, login(account), account.password);
        return transport;
    }

    private static String login(a_2 account) {
        return account.username != null && !account.username.isEmpty() ? account.username : account.email;
    }

    private static Session session(String protocol, String host, int port, String security)
            throws MessagingException {
        // Without a host Jakarta Mail would fall back to localhost.
        if (host == null || host.trim().isEmpty()) {
            throw new MessagingException("No " + protocol.toUpperCase() + " server set");
        }
        // The property names carry the protocol, such as "mail.imap.port" or "mail.smtp.port".
        String pre = "mail." + protocol + ".";
        // Only "SSL" and "STARTTLS" turn on encryption, and any other value, such as "NONE" or
        // null, connects in plain text. STARTTLS is also required, so a server that lacks it fails
        // rather than carrying on unencrypted.
        boolean ssl = "SSL".equals(security), tls = "STARTTLS".equals(security);
        Properties p = new Properties();
        p.setProperty(pre + "host", host);
        p.setProperty(pre + "port", String.valueOf(port));
        p.setProperty(pre + "ssl.enable", String.valueOf(ssl));
        p.setProperty(pre + "starttls.enable", String.valueOf(tls));
        p.setProperty(pre + "starttls.required", String.valueOf(tls));
        // Checks that the server's certificate matches the host name.
        p.setProperty(pre + "ssl.checkserveridentity", "true");
        p.setProperty(pre + "connectiontimeout", TIMEOUT);
        p.setProperty(pre + "timeout", TIMEOUT);
        p.setProperty(pre + "writetimeout", TIMEOUT);
        p.setProperty("mail.smtp.auth", "true");
        return Session.getInstance(p);
    }
}
