/*
 * Activity that shows one account's folders, rebuilt from its LocalStore on each resume. The
 * account is found by the uuid extra. Each folder is wrapped in e and sorted by
 * FolderSortComparator, which is given the inbox name, then turned into rows for Accounts.list. A
 * tap builds a LocalSearch limited to the account and that folder and starts DrawerActivity's
 * message list.
 */
package com.fsck.k9.activity;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;

import com.fsck.k9.k;
import com.fsck.k9.search.LocalSearch;
import com.orangefo.email.R;

import drabevio.BadgeFormatter;
import drabevio.DrawerActivity;
import drabevio.FolderSortComparator;

import java.util.ArrayList;
import java.util.List;

/** The folder list of one account: a tap opens the folder in the main screen. */
public class FolderList extends Activity {
    public static void a(Context context, com.fsck.k9.a_2 account) {
        context.startActivity(SimpleScreen.intent(context, FolderList.class, account));
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.fsck.k9.a_2 account = k.a(this).a(getIntent().getStringExtra(SimpleScreen.EXTRA_ACCOUNT));
        List<e> folders = new ArrayList<>();
        for (com.fsck.k9.g.j folder : account.ab().getFolders()) {
            folders.add(new e(this, folder, account, folder.f()));
        }
        // Sorting comes before building rows, so a tap position indexes the sorted list.
        folders.sort(new FolderSortComparator(account.e()));
        List<String[]> rows = new ArrayList<>();
        for (e folder : folders) {
            // The status column is e.g. field g when it is non-null. Otherwise it is empty when c
            // is 0, or c formatted as a relative time in last_refresh_time_format.
            rows.add(new String[]{folder.b, folder.g != null ? folder.g : folder.c == 0 ? "" : getString(
                    R.string.last_refresh_time_format, DateUtils.getRelativeTimeSpanString(folder.c)), BadgeFormatter.b(folder.d)});
        }
        Accounts.list(this, rows, position -> {
            // Both the search name and its folder are field a of the tapped entry.
            LocalSearch search = new LocalSearch(folders.get(position).a);
            search.b(account.r());
            search.c(folders.get(position).a);
            startActivity(DrawerActivity.createMessageListIntent(this, search, false, false, true));
        });
    }
}
