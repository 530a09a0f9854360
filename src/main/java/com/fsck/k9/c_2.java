package com.fsck.k9;

/** What the account list and the stats callback know of an account. */
public interface c_2 {
    String r();

    String s();

    String a();
}
