package com.fsck.k9.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fsck.k9.activity.MessageReference;
import com.fsck.k9.f.o;
import com.fsck.k9.search.LocalSearch;
import com.orangefo.email.R;

import jakarta.mail.internet.InternetAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/** The message list: the search's messages from the local stores of its accounts, newest first. */
public class b extends Fragment {
    private static final String ARG_SEARCH = "searchObject";
    private static final String ARG_THREAD_DISPLAY = "isThreadedDisplay";
    private static final String ARG_THREADING = "showingThreadedList";
    private static final int ACTIVE_COLOR = 0x331976d2;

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

    /** A shown message and the account it belongs to. */
    private static class Row {
        final com.fsck.k9.a_2 account;
        final o message;

        Row(com.fsck.k9.a_2 account, o message) {
            this.account = account;
            this.message = message;
        }

        MessageReference ref() { return new MessageReference(account.r(), message.folder, message.uid, null); }
    }

    private final List<Row> rows = new ArrayList<>();
    // "uuid/folder" of the syncs check mail started and still waits for; touched on the UI thread only.
    private final Set<String> syncing = new HashSet<>();
    private MessageReference active;
    private boolean loaded;
    private final AtomicBoolean reloadPosted = new AtomicBoolean();

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() { return rows.size(); }

        @Override
        public Object getItem(int position) { return rows.get(position); }

        @Override
        public long getItemId(int position) { return rows.get(position).message.id; }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent, false);
            }
            Row row = rows.get(position);
            o message = row.message;
            int style = message.read ? Typeface.NORMAL : Typeface.BOLD;
            text(view, R.id.sender, sender(message.from), style);
            text(view, R.id.subject, message.subject, style);
            text(view, R.id.date, DateUtils.formatDateTime(parent.getContext(), message.date, DateUtils.isToday(message.date)
                    ? DateUtils.FORMAT_SHOW_TIME : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH), Typeface.NORMAL);
            view.findViewById(R.id.flagged).setVisibility(message.flagged ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.chip).setBackground(row.account.a(message.read, false, false, false, message.flagged).a());
            view.setBackgroundColor(row.ref().equals(active) ? ACTIVE_COLOR : Color.TRANSPARENT);
            return view;
        }
    };

    // Reports come from the controller's thread; the list is only touched on the UI thread.
    private final com.fsck.k9.activity.a_2 syncListener = new com.fsck.k9.activity.a_2() {
        @Override
        public void a(com.fsck.k9.a_2 account, String folder, int totalMessages, int newMessages) {
            syncEnded(account, folder, true);
        }

        @Override
        public void a(com.fsck.k9.a_2 account, String folder, String message) { syncEnded(account, folder, false); }

        @Override
        public void b(com.fsck.k9.a_2 account, String folder, o message) { changed(account, folder); }

        @Override
        public void a(com.fsck.k9.a_2 account, String folder, int unread) { changed(account, folder); }
    };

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

    /** The available accounts the search covers. */
    private List<com.fsck.k9.a_2> accounts() {
        List<com.fsck.k9.a_2> accounts = new ArrayList<>();
        LocalSearch search = search();
        Activity activity = getActivity();
        if (search == null || activity == null) {
            return accounts;
        }
        com.fsck.k9.k prefs = com.fsck.k9.k.a(activity);
        for (com.fsck.k9.a_2 account : prefs.b()) {
            if (search.includesAccount(account.r()) && account.b(activity)) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    private static void text(View row, int id, String text, int style) {
        ((TextView) row.findViewById(id)).setText(text);
        ((TextView) row.findViewById(id)).setTypeface(null, style);
    }

    private static String sender(String from) {
        try {
            InternetAddress[] addresses = InternetAddress.parse(from == null ? "" : from, false);
            if (addresses.length > 0) {
                return addresses[0].getPersonal() != null ? addresses[0].getPersonal() : addresses[0].getAddress();
            }
        } catch (Exception e) {
            // an address the parser refuses is shown as it is stored
        }
        return from == null ? "" : from;
    }

    private void reload() {
        if (getActivity() == null) {
            return;
        }
        rows.clear();
        for (com.fsck.k9.a_2 account : accounts()) {
            for (o message : account.ab().search(search(), "m.date DESC, m.id DESC")) {
                rows.add(new Row(account, message));
            }
        }
        Collections.sort(rows, (x, y) -> Long.compare(y.message.date, x.message.date));
        loaded = true;
        adapter.notifyDataSetChanged();
        d();
    }

    private boolean shows(com.fsck.k9.a_2 account, String folder) {
        LocalSearch search = search();
        return search != null && search.includesAccount(account.r())
                && (search.b().isEmpty() || search.b().contains(folder));
    }

    // A sync stores many messages in a row; they share one reload.
    private void changed(com.fsck.k9.a_2 account, String folder) {
        Activity activity = getActivity();
        if (activity != null && shows(account, folder) && reloadPosted.compareAndSet(false, true)) {
            activity.runOnUiThread(() -> {
                reloadPosted.set(false);
                reload();
            });
        }
    }

    private void syncEnded(final com.fsck.k9.a_2 account, final String folder, boolean done) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                f listener = listener();
                if (syncing.remove(account.r() + "/" + folder) && syncing.isEmpty() && listener != null) {
                    listener.setCheckMailProgress(false);
                }
            });
        }
        if (done) {
            changed(account, folder);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        ListView list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        TextView empty = new TextView(inflater.getContext());
        empty.setId(android.R.id.empty);
        empty.setText(R.string.message_list_no_messages);
        empty.setGravity(Gravity.CENTER);
        root.addView(list);
        root.addView(empty);
        list.setEmptyView(empty);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> show(position));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        com.fsck.k9.c.b.a(getActivity()).a(syncListener);
        reload();
    }

    @Override
    public void onPause() {
        com.fsck.k9.c.b.a(getActivity()).c(syncListener);
        super.onPause();
    }

    private int indexOf(MessageReference ref) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).ref().equals(ref)) {
                return i;
            }
        }
        return -1;
    }

    private boolean show(int position) {
        f listener = listener();
        if (position < 0 || position >= rows.size() || listener == null) {
            return false;
        }
        listener.showMessage(rows.get(position).ref());
        return true;
    }

    public boolean a() { return getArguments() != null && getArguments().getBoolean(ARG_THREAD_DISPLAY); }
    public com.fsck.k9.activity.a_2 b() { return syncListener; }

    public void d() {
        f listener = listener();
        if (!loaded || listener == null) {
            return;
        }
        int unread = 0;
        for (Row row : rows) {
            unread += row.message.read ? 0 : 1;
        }
        listener.setMessageListTitle(title());
        listener.setUnreadCount(unread);
    }

    private String title() {
        LocalSearch search = search();
        com.fsck.k9.a_2 account = singleAccount();
        if (H() && account != null) {
            String folder = search.b().get(0);
            return folder.equals(account.e()) ? getString(R.string.special_mailbox_name_inbox)
                    : folder.equals(com.fsck.k9.a_2.OUTBOX) ? getString(R.string.special_mailbox_name_outbox) : folder;
        }
        return search == null || search.e() == null ? "" : search.e();
    }

    public boolean e(MessageReference ref) {
        int index = indexOf(ref);
        return index > 0 && show(index - 1);
    }

    public boolean f(MessageReference ref) {
        int index = indexOf(ref);
        return index >= 0 && show(index + 1);
    }

    public boolean g(MessageReference ref) { return indexOf(ref) <= 0; }

    public boolean h(MessageReference ref) {
        int index = indexOf(ref);
        return index < 0 || index == rows.size() - 1;
    }

    public void i(MessageReference ref) {
        active = ref;
        adapter.notifyDataSetChanged();
    }

    public void a(com.fsck.k9.a_2.h sortType) {}
    public void g() {}
    public void i() {}
    public void p() {}
    public void j() {}
    public void k() {}

    /** Check mail: syncs the shown folders, or each account's inbox when the search names none. */
    public void l() {
        f listener = listener();
        if (listener == null || !N()) {
            return;
        }
        LocalSearch search = search();
        com.fsck.k9.c.b controller = com.fsck.k9.c.b.a(getActivity());
        for (com.fsck.k9.a_2 account : accounts()) {
            for (String folder : search.b().isEmpty() ? Collections.singletonList(account.e()) : search.b()) {
                // Reports are posted to the UI thread, so none can empty the set before this loop ends.
                if (!folder.equals(com.fsck.k9.a_2.OUTBOX) && syncing.add(account.r() + "/" + folder)) {
                    if (syncing.size() == 1) {
                        listener.setCheckMailProgress(true);
                    }
                    controller.a(account, folder, syncListener, null);
                }
            }
        }
    }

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

    public boolean x() { return H() && com.fsck.k9.a_2.OUTBOX.equals(search().b().get(0)); }
    public boolean z() { return H() && !x(); }
    public boolean B() { return z(); }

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

    public boolean G() { return loaded; }

    public boolean H() {
        LocalSearch search = search();
        return search != null && !search.h() && search.g() != null && search.g().length == 1
                && search.b() != null && search.b().size() == 1;
    }

    public boolean J() { return loaded && getView() != null; }
    public void L() {}
    public boolean N() { return !x() && !accounts().isEmpty(); }
    public void a(MotionEvent e1, MotionEvent e2) {}
    public void b(MotionEvent e1, MotionEvent e2) {}
}
