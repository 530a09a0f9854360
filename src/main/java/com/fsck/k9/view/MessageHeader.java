package com.fsck.k9.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The message view's header. For now it only holds the subject line the title can't fit. */
public class MessageHeader extends LinearLayout {
    private final TextView subjectView;

    public MessageHeader(Context context) {
        this(context, null);
    }

    public MessageHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        subjectView = new TextView(context);
        subjectView.setVisibility(View.GONE);
        addView(subjectView);
    }

    /** Shows the subject, or hides the subject line for null. */
    public void showSubject(CharSequence subject) {
        subjectView.setText(subject);
        subjectView.setVisibility(subject == null ? View.GONE : View.VISIBLE);
    }
}
