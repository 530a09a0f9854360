package com.fsck.k9.view;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** The message subject in the toolbar; a cut-off subject is also shown in the message header. */
public class MessageTitleView extends TextView {
    private MessageHeader header;
    /**
     * False forces the next pass to update the header even when the subject matches the cached
     * one.
     */
    private boolean headerSynced;
    private String subjectInHeader;

    public MessageTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMessageHeader(MessageHeader header) {
        this.header = header;
        // A new header has not received any subject yet.
        headerSynced = false;
        showSubjectInHeader();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Ellipsizing depends on the width, so it is checked again after every layout.
        showSubjectInHeader();
    }

    private void showSubjectInHeader() {
        Layout layout = getLayout();
        // No layout yet (split view): the header keeps the subject.
        if (header == null || layout == null) {
            return;
        }
        // Only the last line is checked; no lines at all counts as not cut off.
        boolean ellipsized = layout.getLineCount() > 0
                && layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
        // Null hides the subject line in the header.
        String subject = ellipsized ? getText().toString() : null;
        // Only on a change: the header's own relayout would otherwise run on every pass.
        if (!headerSynced || !TextUtils.equals(subject, subjectInHeader)) {
            headerSynced = true;
            subjectInHeader = subject;
            header.showSubject(subject);
        }
    }
}
