/*
 * A fragment that shows one message, built by a, which stores a MessageReference in its arguments
 * for p to read back. onCreateView looks up the message by the reference, lays out the header and
 * body in a scrolling column, marks an unread message read through o and reports the subject and
 * header to the host through v. The host activity must implement the nested a_2, because listener
 * casts getActivity() to it. The action methods call setFlag, moveMessages and deleteMessages on
 * com.fsck.k9.c.b.
 */
package com.fsck.k9.ui.messageview;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fsck.k9.K9;
import com.fsck.k9.activity.ChooseFolder;
import com.fsck.k9.activity.MessageReference;
import com.fsck.k9.c.b;
import com.fsck.k9.view.MessageHeader;

import java.util.Arrays;

/** The message view: a message of the local store with its header, text and actions. */
public class f extends Fragment {
    private static final String ARG_REFERENCE = "reference";
    private com.fsck.k9.a_2 account;
    private com.fsck.k9.f.o message;
    private MessageHeader header;
    private TextView body;

    public interface a_2 {
        void onForward(MessageReference ref, Parcelable cursor);
        void onReply(MessageReference ref, Parcelable cursor);
        void onReplyAll(MessageReference ref, Parcelable cursor);
        void displayMessageSubject(String subject);
        void showNextMessageOrReturn();
        void refreshOptionsMenu();
        void disableDeleteAction();
        void onMessageHeaderAvailable(MessageHeader header);
    }

    public static f a(MessageReference reference) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_REFERENCE, reference);
        f fragment = new f();
        fragment.setArguments(args);
        return fragment;
    }

    private a_2 listener() {
        return (a_2) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MessageReference ref = p();
        account = com.fsck.k9.k.a(getActivity()).a(ref.b());
        message = account.ab().c(ref.c()).getMessage(ref.getUid());
        boolean dark = K9.f() == K9.g.DARK;
        // Light grey text on black in the dark theme, black on white otherwise.
        int color = dark ? 0xffe0e0e0 : Color.BLACK;
        ScrollView scroll = new ScrollView(getActivity());
        scroll.setBackgroundColor(dark ? Color.BLACK : Color.WHITE);
        // Padding is in pixels.
        scroll.setPadding(24, 16, 24, 16);
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(column);
        // Without a message the view stays empty, and header and body stay null; z then returns
        // false, so q, s, t, u and v report nothing.
        if (message == null) {
            return scroll;
        }
        header = new MessageHeader(getActivity());
        header.show(message, color);
        body = new TextView(getActivity());
        body.setText(message.text);
        body.setTextColor(color);
        column.addView(header);
        column.addView(body);
        if (!message.read) {
            // o toggles the state, so here it turns the unread message to read and sends the flag.
            o();
        }
        v();
        listener().refreshOptionsMenu();
        return scroll;
    }

    private void flag(String flag, boolean value) {
        b.a(getActivity()).setFlag(account, message.folder, Arrays.asList(message.uid), flag, value);
    }

    // Before the controller drops this message from the list.
    private void moveTo(String folder, boolean copy) {
        if (!copy) {
            listener().showNextMessageOrReturn();
        }
        b.a(getActivity()).moveMessages(account, message.folder, Arrays.asList(message.uid), folder, copy, null);
    }

    public void b() {
        // Asks the host to move on first, as moveTo does for a move.
        listener().showNextMessageOrReturn();
        b.a(getActivity()).deleteMessages(account, message.folder, Arrays.asList(message.uid), null);
    }

    /**
     * Toggles the full header, so a shown block is hidden and a hidden one is shown.
     */
    public void c() { header.showAllHeaders(!d()); }
    public boolean d() { return header != null && header.allHeadersShown(); }
    public void e() { listener().onReply(p(), null); }
    public void f() { listener().onReplyAll(p(), null); }
    public void g() { listener().onForward(p(), null); }

    public void h() {
        // Flips the local copy first so that the value sent and later menu checks agree.
        message.flagged = !message.flagged;
        flag("flagged", message.flagged);
    }

    /**
     * Both open the folder chooser; i moves the message to the chosen folder and j copies it
     * there.
     */
    public void i() { ChooseFolder.show(getActivity(), account, message.folder, folder -> moveTo(folder, false)); }
    public void j() { ChooseFolder.show(getActivity(), account, message.folder, folder -> moveTo(folder, true)); }
    public void k() { moveTo(account.getArchiveFolderName(), false); }
    public void l() { moveTo(account.getSpamFolderName(), false); }
    public void m() { body.setTextIsSelectable(true); }

    public void n() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, message.subject).putExtra(Intent.EXTRA_TEXT, message.text);
        // Offers the subject and text as plain text to whichever app is picked in the system
        // chooser.
        startActivity(Intent.createChooser(send, null));
    }

    public void o() {
        message.read = !message.read;
        flag("read", message.read);
        listener().refreshOptionsMenu();
    }

    public MessageReference p() {
        return getArguments().getParcelable(ARG_REFERENCE);
    }

    /**
     * True only for a loaded message that is already read.
     */
    public boolean q() { return z() && message.read; }
    public boolean r() { return s(); }
    /**
     * True for a loaded message outside the outbox; t and u also exclude the archive and spam
     * folders, so for a message already in the archive t gives false.
     */
    public boolean s() { return z() && !com.fsck.k9.a_2.OUTBOX.equals(message.folder); }
    public boolean t() { return s() && !message.folder.equals(account.getArchiveFolderName()); }
    public boolean u() { return s() && !message.folder.equals(account.getSpamFolderName()); }

    public void v() {
        if (z()) {
            listener().displayMessageSubject(message.subject);
            listener().onMessageHeaderAvailable(header);
        }
    }

    public boolean z() { return message != null; }
}
