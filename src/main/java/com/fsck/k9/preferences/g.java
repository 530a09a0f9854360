package com.fsck.k9.preferences;

/** Settings import or export failed. */
public class g extends Exception {
    public g(String message) {
        super(message);
    }

    public g(String message, Throwable cause) {
        // The cause keeps the underlying I/O error in the trace.
        super(message, cause);
    }
}
