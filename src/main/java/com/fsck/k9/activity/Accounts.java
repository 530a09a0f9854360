/*
 * Activity that lists the accounts and can also import a settings file the user picks. In import
 * mode, the first creation opens the system document picker. The result goes to f.importSettings
 * and on to DrawerActivity.startImportAccounts, with a toast on failure, and the screen finishes
 * after any result. onResume rebuilds the rows on each resume from k's account list: display name,
 * email and unread badge. A tap opens the account at that position. The static list helper is
 * shared with FolderList, and the static search builders return LocalSearches limited to an
 * account's inbox.
 */
package com.fsck.k9.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.fsck.k9.k;
import com.fsck.k9.preferences.f;
import com.fsck.k9.preferences.g;
import com.fsck.k9.search.LocalSearch;
import com.fsck.k9.search.SearchSpecification;
import com.orangefo.email.R;

import drabevio.BadgeFormatter;
import drabevio.DrawerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.*;
import java.util.function.IntConsumer;

/** The account list, and the import of a settings file the user picks. */
public class Accounts extends Activity {
    private static final String EXTRA_IMPORT = "import";

    public static void a(Context context) {
        context.startActivity(SimpleScreen.intent(context, Accounts.class, null));
    }

    /** Opens the list in import mode; the file decides what comes in (its globals when it holds them). */
    public static void a(Activity activity, boolean unused) {
        // Adds the import extra, which makes onCreate open the document picker.
        activity.startActivity(SimpleScreen.intent(activity, Accounts.class, null).putExtra(EXTRA_IMPORT, true));
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // The null check opens the picker only on the first creation and not again when the
        // activity is recreated with saved state.
        if (state == null && getIntent().getBooleanExtra(EXTRA_IMPORT, false)) {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are added in the same order as this list, so a row's position indexes it directly
        // in the tap handler.
        final List<com.fsck.k9.a_2> accounts = k.a(this).b();
        List<String[]> rows = new ArrayList<>();
        for (com.fsck.k9.a_2 account : accounts) {
            // The third column is field b of the account's stats, formatted by BadgeFormatter.
            rows.add(new String[]{account.s(), account.a(), BadgeFormatter.b(account.ab().getStats(account).b)});
        }
        list(this, rows, position -> startActivity(DrawerActivity.createAccountIntent(this, accounts.get(position), false)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick skips the import, but the screen still finishes below.
        if (resultCode == RESULT_OK) {
            // try-with-resources closes the stream whether the import returns or throws.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                DrawerActivity.startImportAccounts(this, f.importSettings(this, in));
            } catch (IOException | g e) {
                Toast.makeText(this, R.string.settings_import_failed, Toast.LENGTH_LONG).show();
            }
        }
        // Finishes after every result, so an import-mode screen never stays open behind what it
        // started.
        finish();
    }

    /** Shows rows of {name, status line, unread count}; a tap calls open with the row's position. */
    static void list(Activity screen, List<String[]> rows, IntConsumer open) {
        ListView list = new ListView(screen);
        list.setAdapter(new ArrayAdapter<String[]>(screen, R.layout.folder_list_item_drawer, R.id.folder_name, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Overwrites the text the adapter set by default with the row's three strings, by
                // position.
                int[] ids = {R.id.folder_name, R.id.folder_status, R.id.new_message_count};
                for (int i = 0; i < ids.length; i++) {
                    ((TextView) row.findViewById(ids[i])).setText(getItem(position)[i]);
                }
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> open.accept(position));
        // Replaces whatever content view the screen had before.
        screen.setContentView(list);
    }

    /** The account's inbox. */
    public static LocalSearch a(com.fsck.k9.a_2 account) {
        return inboxSearch(account, account.e());
    }

    /** Flagged messages in the account's inbox. */
    public static LocalSearch a(com.fsck.k9.a_2 account, Context context) {
        // The title is search_title filled with the account's display name and the modifier text.
        LocalSearch search = inboxSearch(account, name(account, context, context.getString(R.string.flagged_modifier)));
        // Keeps only messages whose FLAGGED field equals "1".
        search.a(SearchSpecification.b.FLAGGED, "1", SearchSpecification.a_2.EQUALS);
        return search;
    }

    /** Messages with attachments in the account's inbox. */
    public static LocalSearch b(com.fsck.k9.a_2 account, Context context) {
        LocalSearch search = inboxSearch(account, name(account, context, "- " + context.getString(R.string.sort_by_attach)));
        // ATTACHMENT_COUNT not equal to "0" keeps messages with one or more attachments.
        search.a(SearchSpecification.b.ATTACHMENT_COUNT, "0", SearchSpecification.a_2.NOT_EQUALS);
        return search;
    }

    /** Unread messages in the account's inbox. */
    public static LocalSearch c(com.fsck.k9.a_2 account, Context context) {
        LocalSearch search = inboxSearch(account, name(account, context, context.getString(R.string.unread_modifier)));
        // READ not equal to "1" keeps unread messages.
        search.a(SearchSpecification.b.READ, "1", SearchSpecification.a_2.NOT_EQUALS);
        return search;
    }

    private static String name(com.fsck.k9.a_2 account, Context context, String modifier) {
        return context.getString(R.string.search_title, account.s(), modifier);
    }

    /**
     * Limits the search to the account's uuid and its inbox folder. Callers add their own
     * conditions afterwards.
     */
    private static LocalSearch inboxSearch(com.fsck.k9.a_2 account, String name) {
        LocalSearch search = new LocalSearch(name);
        search.b(account.r());
        search.c(account.e());
        return search;
    }
}
