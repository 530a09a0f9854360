/*
 * Models a mail account whose settings live in the shared preferences, under keys made of its
 * uuid, a dot and the setting name. The constructor reads every field, using defaults equal to the
 * field initialisers. d() writes the same keys back in one editor chain and then hands the account
 * to preferences.saveAccount. removeSettings deletes every key with the prefix. Identity depends
 * only on the uuid. The account also builds the colour chips for message rows and reaches its
 * LocalStore for statistics and availability.
 */
package com.fsck.k9;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;

import com.fsck.k9.g.LocalStore;
import com.fsck.k9.g.t;

/** A mail account: identity, IMAP and SMTP server settings, folder roles and display options. */
public class a_2 implements c_2 {
    public enum c { NONE, ALL, FIRST_CLASS, FIRST_AND_SECOND_CLASS, NOT_SECOND_CLASS }

    public enum h { SORT_DATE, SORT_ARRIVAL, SORT_SUBJECT, SORT_SENDER, SORT_FLAGGED, SORT_UNREAD, SORT_ATTACHMENT }

    public static final String OUTBOX = "K9MAIL_INTERNAL_OUTBOX";
    /**
     * Palette for the default chip colour, chosen from the uuid's hash when no colour is stored.
     */
    private static final int[] CHIP_COLORS = {0xff1976d2, 0xff388e3c, 0xffd32f2f, 0xff7b1fa2, 0xfff57c00, 0xff00796b};

    private final k preferences;
    private final String uuid;
    /**
     * Package-private, so code in the same package can change it before d() saves it.
     */
    int accountNumber;
    public String description, name, email, signature = "", password;
    public String imapHost, imapSecurity = "NONE", smtpHost, smtpSecurity = "NONE", username;
    public int imapPort = 143, smtpPort = 25;
    public String inbox = "INBOX", drafts = "Drafts", sent = "Sent", trash = "Trash", archive = "Archive",
            spam = "Spam", autoExpandFolder = "INBOX";
    public boolean enabled = true, notifyNewMail = true;
    private int chipColor;
    private c folderDisplayMode = c.NOT_SECOND_CLASS, folderPushMode = c.NONE;

    /**
     * Reads all settings at once. A key that is absent gives the same value as the field
     * initialiser, for example imapPort 143 and smtpPort 25.
     */
    a_2(k preferences, String uuid) {
        this.preferences = preferences;
        this.uuid = uuid;
        SharedPreferences p = preferences.f().prefs;
        // The trailing dot keeps one account's keys apart from another's. With uuid "abc", the
        // IMAP port lives at "abc.imapPort".
        String pre = uuid + ".";
        accountNumber = p.getInt(pre + "accountNumber", 0);
        description = p.getString(pre + "description", null);
        name = p.getString(pre + "name", null);
        email = p.getString(pre + "email", null);
        signature = p.getString(pre + "signature", "");
        password = p.getString(pre + "password", null);
        username = p.getString(pre + "username", null);
        imapHost = p.getString(pre + "imapHost", null);
        imapPort = p.getInt(pre + "imapPort", 143);
        imapSecurity = p.getString(pre + "imapSecurity", "NONE");
        smtpHost = p.getString(pre + "smtpHost", null);
        smtpPort = p.getInt(pre + "smtpPort", 25);
        smtpSecurity = p.getString(pre + "smtpSecurity", "NONE");
        inbox = p.getString(pre + "inboxFolderName", "INBOX");
        drafts = p.getString(pre + "draftsFolderName", "Drafts");
        sent = p.getString(pre + "sentFolderName", "Sent");
        trash = p.getString(pre + "trashFolderName", "Trash");
        archive = p.getString(pre + "archiveFolderName", "Archive");
        spam = p.getString(pre + "spamFolderName", "Spam");
        autoExpandFolder = p.getString(pre + "autoExpandFolderName", "INBOX");
        enabled = p.getBoolean(pre + "enabled", true);
        notifyNewMail = p.getBoolean(pre + "notifyNewMail", true);
        // A stored colour wins. Otherwise, for a uuid whose hashCode is 7 or -7, Math.abs gives 7,
        // 7 % 6 = 1, and the colour is 0xff388e3c.
        chipColor = p.getInt(pre + "chipColor", CHIP_COLORS[Math.abs(uuid.hashCode()) % CHIP_COLORS.length]);
        // A stored name that is not a constant of c makes valueOf throw IllegalArgumentException.
        folderDisplayMode = c.valueOf(p.getString(pre + "folderDisplayMode", c.NOT_SECOND_CLASS.name()));
        folderPushMode = c.valueOf(p.getString(pre + "folderPushMode", c.NONE.name()));
    }

    /**
     * Synchronized on the account, so concurrent saves of the same object run one after another.
     * It writes through the k passed in, not the field.
     */
    public synchronized void d(k preferences) {
        String pre = uuid + ".";
        preferences.f().b()
                .putInt(pre + "accountNumber", accountNumber)
                .putString(pre + "description", description)
                .putString(pre + "name", name)
                .putString(pre + "email", email)
                .putString(pre + "signature", signature)
                .putString(pre + "password", password)
                .putString(pre + "username", username)
                .putString(pre + "imapHost", imapHost)
                .putInt(pre + "imapPort", imapPort)
                .putString(pre + "imapSecurity", imapSecurity)
                .putString(pre + "smtpHost", smtpHost)
                .putInt(pre + "smtpPort", smtpPort)
                .putString(pre + "smtpSecurity", smtpSecurity)
                .putString(pre + "inboxFolderName", inbox)
                .putString(pre + "draftsFolderName", drafts)
                .putString(pre + "sentFolderName", sent)
                .putString(pre + "trashFolderName", trash)
                .putString(pre + "archiveFolderName", archive)
                .putString(pre + "spamFolderName", spam)
                .putString(pre + "autoExpandFolderName", autoExpandFolder)
                .putBoolean(pre + "enabled", enabled)
                .putBoolean(pre + "notifyNewMail", notifyNewMail)
                .putInt(pre + "chipColor", chipColor)
                .putString(pre + "folderDisplayMode", folderDisplayMode.name())
                .putString(pre + "folderPushMode", folderPushMode.name())
                .a();
        // Runs only after the chained puts have been applied by a(), so saveAccount sees them
        // already written.
        preferences.saveAccount(this);
    }

    /**
     * Queues a removal for each key under "uuid." on one editor and applies them together. The dot
     * matters: uuid "ab" does not remove "abc.name".
     */
    void removeSettings() {
        com.fsck.k9.preferences.j editor = preferences.f().b();
        for (String key : preferences.f().prefs.getAll().keySet()) {
            if (key.startsWith(uuid + ".")) {
                editor.remove(key);
            }
        }
        editor.a();
    }

    public String r() { return uuid; }
    public String y() { return LocalStore.STORAGE_PROVIDER_ID; }
    /**
     * A null description falls back to the email. An empty description is not null, so it is
     * returned as "".
     */
    public String s() { return description != null ? description : email; }
    public String t() { return name; }
    public String a() { return email; }
    public String e() { return inbox; }
    /**
     * The same internal outbox name for every account.
     */
    public String f() { return OUTBOX; }
    public String g() { return drafts; }
    public String h() { return trash; }
    public String getSentFolderName() { return sent; }
    public String getArchiveFolderName() { return archive; }
    public String getSpamFolderName() { return spam; }
    public String N() { return autoExpandFolder; }
    public int O() { return accountNumber; }
    public c P() { return folderDisplayMode; }
    public void b(c mode) { folderDisplayMode = mode; }
    public c R() { return folderPushMode; }
    public void setFolderPushMode(c mode) { folderPushMode = mode; }
    public int q() { return chipColor; }
    public boolean ay() { return enabled; }

    /** A colour chip for a message row: faded when read, round when flagged. */
    public ColorChip a(boolean read, boolean toMe, boolean ccMe, boolean fromMe, boolean flagged) {
        ShapeDrawable drawable = new ShapeDrawable(flagged ? new OvalShape() : new RectShape());
        // For example, read with chipColor 0xff1976d2 gives 0x601976d2, while unread keeps the
        // stored colour unchanged.
        drawable.getPaint().setColor(read ? Color.argb(96, Color.red(chipColor), Color.green(chipColor),
                Color.blue(chipColor)) : chipColor);
        return new ColorChip(drawable);
    }

    public static class ColorChip {
        private final Drawable drawable;

        ColorChip(Drawable drawable) { this.drawable = drawable; }

        public Drawable a() { return drawable; }
    }

    /**
     * Statistics come from getStats on the account's LocalStore. This may throw com.fsck.k9.f.q.
     */
    public b_2 a(Context context) throws com.fsck.k9.f.q {
        return ab().getStats(this);
    }

    /**
     * Asks t whether the storage provider named by y() is available on this device.
     */
    public boolean b(Context context) {
        return t.a(context).isAvailable(y());
    }

    /**
     * Obtained from LocalStore.get, using the context held by preferences.
     */
    public LocalStore ab() {
        return LocalStore.get(this, preferences.getContext());
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the uuid, so two objects loaded for the same uuid are equal. hashCode also
        // uses only the uuid, so the two agree.
        return o instanceof a_2 && ((a_2) o).uuid.equals(uuid);
    }

    @Override
    public int hashCode() { return uuid.hashCode(); }

    @Override
    public String toString() { return s(); }
}
