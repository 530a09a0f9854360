package com.fsck.k9;

/** An account's statistics: b unread messages, flagged flagged ones, size in bytes. */
public class b_2 {
    /**
     * All three start at zero until filled in.
     */
    public int b;
    public int flagged;
    public long size;
}
