/*
 * A vertical list of TextViews built by show: the sender, to and cc when they are not empty, the
 * date, the subject and a hidden block with Message-ID and In-Reply-To, with every child then
 * tinted in the given colour. showSubject and showAllHeaders only change the visibility of the
 * subject and of that block afterwards.
 */
package com.fsck.k9.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fsck.k9.f.o;
import com.orangefo.email.R;

import java.text.DateFormat;
import java.util.Date;

/** The message view's header: sender, recipients, date, subject and, on demand, all headers. */
public class MessageHeader extends LinearLayout {
    private final TextView subjectView, allHeadersView;

    public MessageHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        subjectView = new TextView(context);
        allHeadersView = new TextView(context);
        allHeadersView.setVisibility(View.GONE);
    }

    public void show(o message, int color) {
        TextView from = line(message.from);
        from.setOnClickListener(v -> ((com.fsck.k9.fragment.b.f) getContext())
                .showMoreFromSender(message.from.replaceAll(".*<(.*)>.*", "$1")));
        if (!TextUtils.isEmpty(message.to)) {
            line(getContext().getString(R.string.message_view_to, message.to));
        }
        if (!TextUtils.isEmpty(message.cc)) {
            line(getContext().getString(R.string.message_view_cc, message.cc));
        }
        // message.date is taken as milliseconds since the epoch and formatted in the default
        // locale.
        line(DateFormat.getDateTimeInstance().format(new Date(message.date)));
        subjectView.setText(message.subject);
        addView(subjectView);
        allHeadersView.setText("Message-ID: " + message.messageId
                + (message.inReplyTo == null ? "" : "\nIn-Reply-To: " + message.inReplyTo));
        addView(allHeadersView);
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(color);
        }
    }

    private TextView line(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        addView(view);
        return view;
    }

    /** Shows the subject, or hides the subject line for null. */
    public void showSubject(CharSequence subject) {
        subjectView.setText(subject);
        subjectView.setVisibility(subject == null ? View.GONE : View.VISIBLE);
    }

    public void showAllHeaders(boolean show) {
        allHeadersView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean allHeadersShown() {
        return allHeadersView.getVisibility() == View.VISIBLE;
    }
}
