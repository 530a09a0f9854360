package com.fsck.k9.activity;

import android.app.Activity;
import android.content.Context;

import com.fsck.k9.search.LocalSearch;
import com.fsck.k9.search.SearchSpecification;
import com.orangefo.email.R;

/** The account list. Skeleton screen for issue 2; the search builders are real. */
public class Accounts extends SimpleScreen {
    public static void a(Context context) {
        context.startActivity(intent(context, Accounts.class, null));
    }

    /** Imports settings from a file the user picks. Skeleton: the import comes with issue 6. */
    public static void a(Activity activity, boolean includeGlobals) {}

    /** The account's inbox. */
    public static LocalSearch a(com.fsck.k9.a_2 account) {
        return inboxSearch(account, account.e());
    }

    /** Flagged messages in the account's inbox. */
    public static LocalSearch a(com.fsck.k9.a_2 account, Context context) {
        LocalSearch search = inboxSearch(account, name(account, context, context.getString(R.string.flagged_modifier)));
        search.a(SearchSpecification.b.FLAGGED, "1", SearchSpecification.a_2.EQUALS);
        return search;
    }

    /** Messages with attachments in the account's inbox. */
    public static LocalSearch b(com.fsck.k9.a_2 account, Context context) {
        LocalSearch search = inboxSearch(account, name(account, context, "- " + context.getString(R.string.sort_by_attach)));
        search.a(SearchSpecification.b.ATTACHMENT_COUNT, "0", SearchSpecification.a_2.NOT_EQUALS);
        return search;
    }

    /** Unread messages in the account's inbox. */
    public static LocalSearch c(com.fsck.k9.a_2 account, Context context) {
        LocalSearch search = inboxSearch(account, name(account, context, context.getString(R.string.unread_modifier)));
        search.a(SearchSpecification.b.READ, "1", SearchSpecification.a_2.NOT_EQUALS);
        return search;
    }

    private static String name(com.fsck.k9.a_2 account, Context context, String modifier) {
        return context.getString(R.string.search_title, account.s(), modifier);
    }

    private static LocalSearch inboxSearch(com.fsck.k9.a_2 account, String name) {
        LocalSearch search = new LocalSearch(name);
        search.b(account.r());
        search.c(account.e());
        return search;
    }
}
