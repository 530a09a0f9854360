package com.fsck.k9.ui.messageview;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.fsck.k9.activity.MessageReference;
import com.fsck.k9.view.MessageHeader;

/** The message view. Issue 2 only shows an empty page; loading and actions come later. */
public class f extends Fragment {
    private static final String ARG_REFERENCE = "reference";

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ScrollView(inflater.getContext());
    }

    public void b() {}
    public void c() {}
    public boolean d() { return false; }
    public void e() {}
    public void f() {}
    public void g() {}
    public void h() {}
    public void i() {}
    public void j() {}
    public void k() {}
    public void l() {}
    public void m() {}
    public void n() {}
    public void o() {}

    public MessageReference p() {
        return getArguments() == null ? null : (MessageReference) getArguments().getParcelable(ARG_REFERENCE);
    }

    public boolean q() { return false; }
    public boolean r() { return false; }
    public boolean s() { return false; }
    public boolean t() { return false; }
    public boolean u() { return false; }
    public void v() {}
    public boolean z() { return false; }
}
