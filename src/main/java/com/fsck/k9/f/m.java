package com.fsck.k9.f;

/** A mail folder. */
public abstract class m {
    /** A folder's class: which of the account's display and push modes take it. */
    public enum a_2 { NO_CLASS, FIRST_CLASS, SECOND_CLASS }

    public abstract String i();
}
