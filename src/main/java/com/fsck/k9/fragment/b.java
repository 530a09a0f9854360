package com.fsck.k9.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fsck.k9.activity.MessageReference;
import com.fsck.k9.search.LocalSearch;

/** The message list. Issue 2 only shows an empty list; loading and actions come later. */
public class b extends Fragment {
    private static final String ARG_SEARCH = "searchObject";
    private static final String ARG_THREAD_DISPLAY = "isThreadedDisplay";
    private static final String ARG_THREADING = "showingThreadedList";

    public interface f {
        void onCompose(com.fsck.k9.a_2 account);
        void openThread(com.fsck.k9.a_2 account, String subject, long rootId);
        void showMessage(MessageReference ref);
        void onEditMessage(MessageReference ref);
        void onForward(MessageReference ref);
        void onReply(MessageReference ref);
        void onReplyAll(MessageReference ref);
        void showMoreFromSender(String senderAddress);
        void setCheckMailProgress(boolean enable);
        void onUpNavigation();
        void onBackNavigation();
        void setMessageListProgress(int progress);
        void updateMenuItems();
        boolean startSearch(com.fsck.k9.a_2 account, String folderName);
        void setUnreadCount(int unread);
        void setMessageListTitle(String title);
        void setMessageListSubTitle(String subTitle);
    }

    private final com.fsck.k9.activity.a_2 syncListener = new com.fsck.k9.activity.a_2();

    public static b a(LocalSearch search, boolean threadDisplay, boolean threaded) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_SEARCH, search);
        args.putBoolean(ARG_THREAD_DISPLAY, threadDisplay);
        args.putBoolean(ARG_THREADING, threaded);
        b fragment = new b();
        fragment.setArguments(args);
        return fragment;
    }

    private LocalSearch search() {
        return getArguments() == null ? null : (LocalSearch) getArguments().getParcelable(ARG_SEARCH);
    }

    private f listener() {
        return getActivity() instanceof f ? (f) getActivity() : null;
    }

    private com.fsck.k9.a_2 singleAccount() {
        LocalSearch search = search();
        if (search == null || search.h() || search.g() == null || search.g().length != 1) {
            return null;
        }
        return com.fsck.k9.k.a(getActivity()).a(search.g()[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(inflater.getContext());
    }

    public boolean a() { return getArguments() != null && getArguments().getBoolean(ARG_THREAD_DISPLAY); }
    public com.fsck.k9.activity.a_2 b() { return syncListener; }
    public void d() {}
    public boolean e(MessageReference ref) { return false; }
    public boolean f(MessageReference ref) { return false; }
    public boolean g(MessageReference ref) { return true; }
    public boolean h(MessageReference ref) { return true; }
    public void i(MessageReference ref) {}
    public void a(com.fsck.k9.a_2.h sortType) {}
    public void g() {}
    public void i() {}
    public void p() {}
    public void j() {}
    public void k() {}
    public void l() {}
    public void m() {}
    public void n() {}
    public void o() {}
    public void q() {}
    public void r() {}
    public void s() {}
    public void t() {}
    public void u() {}
    public void v() {}
    public void w() {}
    public boolean x() { return false; }
    public boolean z() { return false; }
    public boolean B() { return false; }

    public boolean A() {
        LocalSearch search = search();
        return search != null && search.isManualSearch();
    }

    public void C() {}
    public boolean D() { return false; }
    public boolean E() { return false; }

    public void F() {
        f listener = listener();
        if (listener == null) {
            return;
        }
        LocalSearch search = search();
        com.fsck.k9.a_2 account = singleAccount();
        String folder = H() ? search.b().get(0) : null;
        listener.startSearch(account, folder);
    }

    public boolean G() { return false; }

    public boolean H() {
        LocalSearch search = search();
        return search != null && !search.h() && search.g() != null && search.g().length == 1
                && search.b() != null && search.b().size() == 1;
    }

    public boolean J() { return false; }
    public void L() {}
    public boolean N() { return false; }
    public void a(MotionEvent e1, MotionEvent e2) {}
    public void b(MotionEvent e1, MotionEvent e2) {}
}
