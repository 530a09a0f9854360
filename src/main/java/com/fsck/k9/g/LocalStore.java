/*
 * Keeps one SQLite database per account and caches one store for each account.r() key in a static
 * map, so get() always hands back the same instance until delete() drops it. Building a store only
 * prepares an SQLiteOpenHelper; the file is made, with its three tables, on the first db() call.
 * Folder handles (j) and the store call each other: a handle asks folderId() for its row, which is
 * inserted on first use, and reads messages through query(). query() turns joined message and
 * folder rows into o objects for search() and for the folder handles.
 */
package com.fsck.k9.g;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fsck.k9.a_2;
import com.fsck.k9.b_2;
import com.fsck.k9.f.o;
import com.fsck.k9.search.LocalSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An account's local store: one SQLite database holding its folders and messages. */
public class LocalStore {
    public static final String STORAGE_PROVIDER_ID = "InternalStorage";
    /**
     * needsUpgrade() compares a file's version against this value, and the helper passes it on
     * when it opens the file.
     */
    static final int DB_VERSION = 1;
    /**
     * Guarded by the class lock, which the static synchronized get() and the block in delete()
     * both hold.
     */
    private static final Map<String, LocalStore> stores = new HashMap<>();

    final a_2 account;
    private final Context context;
    private final String dbName;
    private SQLiteOpenHelper helper;

    private LocalStore(a_2 account, Context context) {
        this.account = account;
        this.context = context;
        // Built from the same account.r() value that keys the cache, so each cached store has its
        // own file.
        dbName = account.r() + ".db";
        // Only builds the helper; no file is touched here.
        open();
    }

    public static synchronized LocalStore get(a_2 account, Context context) {
        LocalStore store = stores.get(account.r());
        if (store == null) {
            // The application context is kept, so a cached store holds no reference to the
            // caller's own context.
            store = new LocalStore(account, context.getApplicationContext());
            stores.put(account.r(), store);
        }
        return store;
    }

    private void open() {
        // SQLiteOpenHelper calls onCreate only when the file has no schema yet, on the first
        // getWritableDatabase().
        helper = new SQLiteOpenHelper(context, dbName, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE folders (id INTEGER PRIMARY KEY, name TEXT UNIQUE, "
                        + "display_class TEXT DEFAULT 'NO_CLASS', push_class TEXT DEFAULT 'SECOND_CLASS', "
                        + "top_group INTEGER DEFAULT 0, last_updated INTEGER DEFAULT 0, status TEXT)");
                // UNIQUE (folder_id, uid) allows one row per uid in a folder; storeMessage() looks
                // the uid up first so that it updates that row instead of inserting a second one.
                db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY, folder_id INTEGER, uid TEXT, "
                        + "subject TEXT, sender_list TEXT, to_list TEXT, cc_list TEXT, date INTEGER, "
                        + "internal_date INTEGER, read INTEGER DEFAULT 0, flagged INTEGER DEFAULT 0, "
                        + "answered INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, attachment_count INTEGER DEFAULT 0, "
                        + "message_id TEXT, in_reply_to TEXT, thread_root INTEGER, text TEXT, size INTEGER DEFAULT 0, "
                        + "UNIQUE (folder_id, uid))");
                db.execSQL("CREATE TABLE pending_commands (id INTEGER PRIMARY KEY, command TEXT, folder TEXT, "
                        + "uid TEXT, argument TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Whether the database file was made; db() makes it. */
    public boolean exists() {
        // Checks for the file only; unlike db(), this does not create it.
        return context.getDatabasePath(dbName).exists();
    }

    /** Whether the database file is of an older version; opening it through db() upgrades it. */
    public boolean needsUpgrade() {
        if (!exists()) {
            return false;
        }
        // Opens the file directly and read-only rather than through the helper, so the check
        // itself does not create or upgrade anything; try-with-resources closes it again.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null,
                SQLiteDatabase.OPEN_READONLY)) {
            return db.getVersion() < DB_VERSION;
        }
    }

    public SQLiteDatabase db() { return helper.getWritableDatabase(); }

    /** The folder with this server id; its row is made when missing. */
    public j c(String folderName) {
        // The constructor does not touch the database; the folder row is looked up, or inserted,
        // on the handle's first getId().
        return new j(this, folderName);
    }

    /** Every folder of the account, in name order. */
    public List<j> getFolders() {
        List<j> folders = new ArrayList<>();
        // Only names are read here; each handle resolves its id later through folderId().
        try (Cursor c = db().rawQuery("SELECT name FROM folders ORDER BY name", null)) {
            while (c.moveToNext()) {
                folders.add(new j(this, c.getString(0)));
            }
        }
        return folders;
    }

    /** Removes a folder with its messages. */
    public void deleteFolder(String name) {
        // folderId() inserts a row for an unknown name, so for such a name this inserts a folder
        // row and then deletes it again. The messages go first, by folder id, then the folder row.
        String[] id = {String.valueOf(folderId(name))};
        db().delete("messages", "folder_id = ?", id);
        db().delete("folders", "id = ?", id);
    }

    public b_2 getStats(a_2 account) {
        b_2 stats = new b_2();
        // Three folders are left out of the totals: the one named by account.h(), the spam folder
        // and the outbox. They are bound as parameters of the NOT IN list.
        String[] args = {account.h(), account.getSpamFolderName(), a_2.OUTBOX};
        // read = 0 gives 1 or 0 for each row, so SUM of it counts the unread messages. Rows marked
        // deleted are left out.
        try (Cursor c = db().rawQuery("SELECT SUM(read = 0), SUM(flagged), SUM(size) FROM messages m "
                + "JOIN folders f ON m.folder_id = f.id WHERE deleted = 0 AND f.name NOT IN (?, ?, ?)", args)) {
            if (c.moveToFirst()) {
                stats.b = c.getInt(0);
                stats.flagged = c.getInt(1);
                stats.size = c.getLong(2);
            }
        }
        return stats;
    }

    public long getSize() {
        // The size of the database file on disk, not of the stored messages; clear() makes it
        // smaller through VACUUM.
        return context.getDatabasePath(dbName).length();
    }

    /** Drops every local message; the folders stay. */
    public void clear() {
        db().delete("messages", null, null);
        db().delete("pending_commands", null, null);
        // VACUUM rebuilds the file, so the space freed by the deletes is given back and getSize()
        // drops.
        db().execSQL("VACUUM");
    }

    /** The commands waiting for the server, in order: id, command, folder, uids, argument. */
    public List<String[]> getPending() {
        List<String[]> commands = new ArrayList<>();
        // SELECT * relies on the column order of the CREATE TABLE: id, command, folder, uid,
        // argument.
        try (Cursor c = db().rawQuery("SELECT * FROM pending_commands ORDER BY id", null)) {
            while (c.moveToNext()) {
                commands.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4)});
            }
        }
        return commands;
    }

    /** Removes the database; the next use starts empty. */
    public synchronized void delete() {
        // The helper is closed before the file is removed. The next get() for this account builds
        // a new store with a new helper and an empty database.
        helper.close();
        context.deleteDatabase(dbName);
        // The class lock is taken inside this instance's lock, the same lock the static get()
        // holds while it fills the cache.
        synchronized (LocalStore.class) {
            stores.remove(account.r());
        }
    }

    /** The thread a message joins: the root of the message it replies to, else itself. */
    long threadRoot(String inReplyTo, long id) {
        if (inReplyTo != null) {
            // id != ? keeps a message from matching itself. Example: new row 7 replies to a
            // message id that row 3 holds with thread_root 3, so the result is 3; with no such
            // row, or a null root, the result is 7.
            try (Cursor c = db().rawQuery("SELECT thread_root FROM messages WHERE message_id = ? AND id != ?",
                    new String[]{inReplyTo, String.valueOf(id)})) {
                if (c.moveToFirst() && !c.isNull(0)) {
                    return c.getLong(0);
                }
            }
        }
        return id;
    }

    /** The messages a search finds in this account, in the given ORDER BY. */
    public List<o> search(LocalSearch search, String orderBy) {
        List<String> args = new ArrayList<>();
        // buildWhere() returns the clause and appends its bound values to args in placeholder
        // order; account.e() is passed to it.
        String where = search.buildWhere(account.e(), args);
        return query(where, args.toArray(new String[0]), orderBy);
    }

    List<o> query(String where, String[] args, String orderBy) {
        List<o> messages = new ArrayList<>();
        // where and orderBy become part of the SQL text, while values go only through args. The
        // getters below read the columns by position, in the order of this SELECT.
        try (Cursor c = db().rawQuery("SELECT m.id, m.uid, f.name, m.subject, m.sender_list, m.to_list, m.cc_list, "
                + "m.date, m.read, m.flagged, m.answered, m.attachment_count, m.message_id, m.in_reply_to, m.text, "
                + "m.thread_root, m.size FROM messages m JOIN folders f ON m.folder_id = f.id WHERE " + where
                + " ORDER BY " + orderBy, args)) {
            while (c.moveToNext()) {
                o message = new o();
                message.id = c.getLong(0);
                message.uid = c.getString(1);
                message.folder = c.getString(2);
                message.subject = c.getString(3);
                message.from = c.getString(4);
                message.to = c.getString(5);
                message.cc = c.getString(6);
                message.date = c.getLong(7);
                // Flags are stored as integer 0 or 1, so == 1 turns them back into booleans.
                message.read = c.getInt(8) == 1;
                message.flagged = c.getInt(9) == 1;
                message.answered = c.getInt(10) == 1;
                message.attachmentCount = c.getInt(11);
                message.messageId = c.getString(12);
                message.inReplyTo = c.getString(13);
                message.text = c.getString(14);
                message.threadRoot = c.getLong(15);
                message.size = c.getLong(16);
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Returns the id of an existing row, or inserts the folder and returns the new row id that
     * insert() gives back.
     */
    long folderId(String name) {
        try (Cursor c = db().rawQuery("SELECT id FROM folders WHERE name = ?", new String[]{name})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Only the folder equal to account.e() starts as FIRST_CLASS and in the top group; any
        // other folder gets the schema defaults NO_CLASS, SECOND_CLASS and 0.
        if (name.equals(account.e())) {
            values.put("display_class", "FIRST_CLASS");
            values.put("top_group", 1);
        }
        return db().insert("folders", null, values);
    }
}
