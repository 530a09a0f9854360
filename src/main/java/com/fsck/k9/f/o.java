package com.fsck.k9.f;

/** A message as the folders hold it. */
public class o {
    /**
     * threadRoot is shared by a thread's messages; the threaded list makes one row per threadRoot.
     */
    public long id, date, threadRoot, size;
    public String uid, folder, subject, from, to, cc, messageId, inReplyTo, text;
    public boolean read, flagged, answered;
    public int attachmentCount;
}
