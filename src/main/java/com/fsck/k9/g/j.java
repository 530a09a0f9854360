/*
 * A handle on one folder of a LocalStore. Its row id is resolved on first use, which may insert
 * the folder row, and is cached from then on. Folder settings are single columns of that row, read
 * as text and written back one at a time. Message counts cover only rows not marked deleted.
 * storeMessage() inserts or updates a message by uid and sets its thread root. Messages that the
 * server does not hold yet get uids starting with LOCAL.
 */
package com.fsck.k9.g;

import android.content.ContentValues;
import android.database.Cursor;

import com.fsck.k9.f.m;
import com.fsck.k9.f.o;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A folder of the local store. */
public class j extends m {
    /**
     * storeLocal() appends a random UUID to this prefix, and moving a message appends the row id.
     */
    public static final String LOCAL = "K9LOCAL:";
    final LocalStore store;
    private final String name;
    /**
     * -1 means the id is not resolved yet; getId() fills it once.
     */
    private long id = -1;

    j(LocalStore store, String name) {
        this.store = store;
        this.name = name;
    }

    public long getId() {
        if (id == -1) {
            // May insert the folder row, through folderId(), if the name is not stored yet.
            id = store.folderId(name);
        }
        return id;
    }

    @Override
    public String i() { return name; }

    private String column(String column) {
        // The column name is placed in the SQL text; callers here pass only fixed names. The
        // result is null when the row is missing.
        try (Cursor c = store.db().rawQuery("SELECT " + column + " FROM folders WHERE id = ?",
                new String[]{String.valueOf(getId())})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private void set(String column, Object value) {
        ContentValues values = new ContentValues();
        // Every value goes in as text; SQLite's INTEGER column affinity stores numeric text such
        // as "1" as a number.
        values.put(column, value == null ? null : String.valueOf(value));
        store.db().update("folders", values, "id = ?", new String[]{String.valueOf(getId())});
    }

    /**
     * Enum.valueOf needs the exact constant name, such as the schema default NO_CLASS.
     */
    public m.a_2 n() { return m.a_2.valueOf(column("display_class")); }

    public void setDisplayClass(m.a_2 displayClass) { set("display_class", displayClass.name()); }

    public m.a_2 getPushClass() { return m.a_2.valueOf(column("push_class")); }

    public void setPushClass(m.a_2 pushClass) { set("push_class", pushClass.name()); }

    /**
     * top_group is read back as text, so only "1" counts as true.
     */
    public boolean q() { return "1".equals(column("top_group")); }

    public void setInTopGroup(boolean top) { set("top_group", top ? 1 : 0); }

    /**
     * A new row's default of 0 reads back as "0", which gives 0.
     */
    public long getLastUpdate() { return Long.parseLong(column("last_updated")); }

    public void setLastUpdate(long time) { set("last_updated", time); }

    public String getStatus() { return column("status"); }

    public void setStatus(String status) { set("status", status); }

    private int count(String condition) {
        // The condition is added to the SQL text after AND; "1" makes the count cover every
        // message that is not deleted.
        try (Cursor c = store.db().rawQuery("SELECT COUNT(*) FROM messages WHERE folder_id = ? AND deleted = 0 AND "
                + condition, new String[]{String.valueOf(getId())})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public int f() { return count("read = 0"); }

    public int g() { return count("flagged = 1"); }

    public int getMessageCount() { return count("1"); }

    /** Stores a message by its uid, or updates the stored one; returns its id. */
    public long storeMessage(o message) {
        ContentValues values = new ContentValues();
        values.put("folder_id", getId());
        values.put("uid", message.uid);
        values.put("subject", message.subject);
        values.put("sender_list", message.from);
        values.put("to_list", message.to);
        values.put("cc_list", message.cc);
        values.put("date", message.date);
        // The time the message was stored locally, kept apart from its own date.
        values.put("internal_date", System.currentTimeMillis());
        // Booleans are bound as 1 or 0, which query() reads back with == 1.
        values.put("read", message.read);
        values.put("flagged", message.flagged);
        values.put("answered", message.answered);
        values.put("attachment_count", message.attachmentCount);
        values.put("message_id", message.messageId);
        values.put("in_reply_to", message.inReplyTo);
        values.put("text", message.text);
        values.put("size", message.size);
        // Loads every uid of the folder to find this one. An update leaves thread_root and deleted
        // as they are, since neither is in values.
        Long id = getUids().get(message.uid);
        if (id != null) {
            store.db().update("messages", values, "id = ?", new String[]{String.valueOf(id)});
        } else {
            // The thread root needs the new row's id, so the insert comes first and a second
            // update sets the root. Example: new row 12 with no parent found gets root 12.
            id = store.db().insert("messages", null, values);
            values.clear();
            values.put("thread_root", store.threadRoot(message.inReplyTo, id));
            store.db().update("messages", values, "id = ?", new String[]{String.valueOf(id)});
        }
        // The caller's object gets the row id, so later calls can use it.
        message.id = id;
        return id;
    }

    /** Stores a message the server doesn't hold yet under a local uid. */
    public void storeLocal(o message) {
        // A random UUID keeps the new uid apart from the others in the folder, as the UNIQUE
        // (folder_id, uid) constraint requires.
        message.uid = LOCAL + java.util.UUID.randomUUID();
        storeMessage(message);
    }

    /** Moves, or with copy copies, messages to another folder under local uids. */
    public void moveMessages(List<String> uids, j destination, boolean copy) {
        for (String uid : uids) {
            if (copy) {
                // A copy is a new row in the destination with a fresh local uid; the source row
                // stays as it is.
                destination.storeLocal(getMessage(uid));
            } else {
                // A move keeps the row and its id, so thread roots that point at it still hold;
                // the uid becomes LOCAL followed by the id through SQL concatenation, so row 42
                // gets LOCAL + "42".
                store.db().execSQL("UPDATE messages SET folder_id = ?, uid = ? || id WHERE folder_id = ? AND uid = ?",
                        new Object[]{destination.getId(), LOCAL, getId(), uid});
            }
        }
    }

    /** The stored messages' ids by uid. */
    public Map<String, Long> getUids() {
        Map<String, Long> uids = new HashMap<>();
        // Unlike count(), this includes rows marked deleted.
        try (Cursor c = store.db().rawQuery("SELECT uid, id FROM messages WHERE folder_id = ?",
                new String[]{String.valueOf(getId())})) {
            while (c.moveToNext()) {
                uids.put(c.getString(0), c.getLong(1));
            }
        }
        return uids;
    }

    public o getMessage(String uid) {
        // The UNIQUE (folder_id, uid) constraint means at most one row matches.
        List<o> messages = store.query("m.folder_id = ? AND m.uid = ?",
                new String[]{String.valueOf(getId()), uid}, "m.id");
        return messages.isEmpty() ? null : messages.get(0);
    }

    /** Sets a flag column (read, flagged, answered, deleted) of a message. */
    public void setFlag(String uid, String flag, boolean value) {
        ContentValues values = new ContentValues();
        // flag is used as the column name; the boolean is stored as 1 or 0.
        values.put(flag, value);
        store.db().update("messages", values, "folder_id = ? AND uid = ?", new String[]{String.valueOf(getId()), uid});
    }

    public void deleteMessage(String uid) {
        // Removes the row itself, whereas setFlag(uid, "deleted", true) only marks it.
        store.db().delete("messages", "folder_id = ? AND uid = ?", new String[]{String.valueOf(getId()), uid});
    }

    /** Nothing stays open between calls: the database is shared by the store. */
    public void a() {
    }
}
