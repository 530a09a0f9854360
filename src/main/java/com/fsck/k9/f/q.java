package com.fsck.k9.f;

/** A failure of mail storage or of the server. */
public class q extends Exception {
    public q(String message) { super(message); }

    /**
     * Keeps the underlying failure as the cause, so it shows in the stack trace.
     */
    public q(String message, Throwable cause) { super(message, cause); }
}
