/*
 * Builds the two searches that span all accounts, each a titled LocalSearch with no account uuids,
 * so every account is included.
 */
package com.fsck.k9.search;

import android.content.Context;

import com.orangefo.email.R;

/** The special searches over every account: the integrated inbox and all messages. */
public class a_2 {
    private final LocalSearch search;

    private a_2(LocalSearch search) { this.search = search; }

    public static a_2 b(Context context) {
        LocalSearch search = new LocalSearch(context.getString(R.string.integrated_inbox_title));
        // LocalSearch binds the account's inbox name for INTEGRATE and ignores this value.
        search.a(SearchSpecification.b.INTEGRATE, "1", SearchSpecification.a_2.EQUALS);
        return new a_2(search);
    }

    public static a_2 a(Context context) {
        return new a_2(new LocalSearch(context.getString(R.string.search_all_messages_title)));
    }

    public LocalSearch c() { return search; }
}
