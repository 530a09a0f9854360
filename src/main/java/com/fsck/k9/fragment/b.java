/*
 * Shows the messages that a LocalSearch finds in the local stores of its available accounts, one
 * row per message or, with the threading argument set, one row per thread root, and reports to the
 * activity through the f interface. reload rebuilds every row from the stores and sorts them with
 * order(), which the sort type and the reversed flag choose. The sync listener is registered in
 * onResume and removed in onPause. While registered, it turns controller reports into at most one
 * pending reload on the UI thread, and it ends the check-mail progress that l() started, tracked
 * in the syncing set. Selection, the active message and the cursor are kept apart from the rows,
 * and getView reads them to color each row. Message actions regroup the targeted rows' messages by
 * account and folder, hand each group to the controller, then clear the selection and reload.
 */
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

import com.fsck.k9.activity.ChooseFolder;
import com.fsck.k9.activity.MessageReference;
import com.fsck.k9.f.o;
import com.fsck.k9.search.LocalSearch;
import com.orangefo.email.R;

import jakarta.mail.internet.InternetAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/** The message list: the search's messages from the local stores of its accounts, threaded on request. */
public class b extends Fragment {
    /**
     * These keys belong to the bundle that a() builds; search(), reload and a() read them back,
     * and reload expects the bundle to be set.
     */
    private static final String ARG_SEARCH = "searchObject";
    private static final String ARG_THREAD_DISPLAY = "isThreadedDisplay";
    private static final String ARG_THREADING = "showingThreadedList";
    /**
     * Selected rows get SELECTED_COLOR; the active message's row and the cursor row get
     * ACTIVE_COLOR; all other rows are transparent.
     */
    private static final int ACTIVE_COLOR = 0x331976d2, SELECTED_COLOR = 0x661976d2;

    /**
     * listener() returns null when the activity does not implement this interface, and callers
     * that check for null then skip the call.
     */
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

    /** A shown row: the newest message of a thread (or a lone message), with every message it stands for. */
    private static class Row {
        final com.fsck.k9.a_2 account;
        final o message;
        /**
         * Every message the row stands for, in the order the store returned them for "m.date DESC,
         * m.id DESC"; the rows that act builds instead hold one folder's messages.
         */
        final List<o> thread = new ArrayList<>();

        Row(com.fsck.k9.a_2 account, o message) {
            this.account = account;
            this.message = message;
        }

        /**
         * A new reference is built on each call, and selection, active and indexOf match rows with
         * equals, so a row is found by its account, the message's folder and the message's uid.
         */
        MessageReference ref() { return new MessageReference(account.r(), message.folder, message.uid, null); }

        /**
         * A row counts as read only if every message in it is read, and as flagged if any message
         * is flagged; reload and act never make a row with an empty thread.
         */
        boolean read() { return thread.stream().allMatch(m -> m.read); }

        boolean flagged() { return thread.stream().anyMatch(m -> m.flagged); }
    }

    /**
     * The rows in display order; adapter positions, cursor and targets all index this list.
     */
    private final List<Row> rows = new ArrayList<>();
    // "uuid/folder" of the syncs check mail started and still waits for; touched on the UI thread only.
    private final Set<String> syncing = new HashSet<>();
    /**
     * Selection is stored as references, not positions, so it survives reloads and re-sorting; act
     * clears it.
     */
    private final Set<MessageReference> selected = new HashSet<>();
    private MessageReference active;
    /**
     * cursor is -1 when there is no cursor row; reload clamps it to the new row count, and n() and
     * o() move it.
     */
    private int cursor = -1;
    private com.fsck.k9.a_2.h sort = com.fsck.k9.a_2.h.SORT_DATE;
    /**
     * loaded turns true after the first reload and stays true; remote records that C() started a
     * server search.
     */
    private boolean loaded, reversed, remote;
    /**
     * This flag is set while a reload is posted to the UI thread, so further reports in the
     * meantime post nothing.
     */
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
            // A recycled view is reused as it is; a layout is inflated only when none is passed.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent, false);
            }
            Row row = rows.get(position);
            o message = row.message;
            // One unread message in a thread makes the whole row bold.
            int style = row.read() ? Typeface.NORMAL : Typeface.BOLD;
            InternetAddress from = address(message.from);
            text(view, R.id.sender, sender(message), style);
            // With a sender that cannot be parsed, or with no listener, the click handler is set
            // to null, so a recycled view keeps no handler from an earlier row.
            view.findViewById(R.id.sender).setOnClickListener(from == null || listener() == null ? null
                    : v -> listener().showMoreFromSender(from.getAddress()));
            text(view, R.id.subject, message.subject, style);
            text(view, R.id.thread_count, String.valueOf(row.thread.size()), style);
            // The count is shown only for threads of two or more messages.
            view.findViewById(R.id.thread_count).setVisibility(row.thread.size() > 1 ? View.VISIBLE : View.GONE);
            // Messages dated today show the time only; older messages show an abbreviated date.
            text(view, R.id.date, DateUtils.formatDateTime(parent.getContext(), message.date, DateUtils.isToday(message.date)
                    ? DateUtils.FORMAT_SHOW_TIME : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH), Typeface.NORMAL);
            view.findViewById(R.id.flagged).setVisibility(row.flagged() ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.chip).setBackground(row.account.a(row.read(), false, false, false, row.flagged()).a());
            // Selection takes precedence: a selected row that is also the cursor row is given
            // SELECTED_COLOR.
            view.setBackgroundColor(selected.contains(row.ref()) ? SELECTED_COLOR
                    : row.ref().equals(active) || position == cursor ? ACTIVE_COLOR : Color.TRANSPARENT);
            return view;
        }
    };

    // Reports come from the controller's thread; the list is only touched on the UI thread.
    private final com.fsck.k9.activity.a_2 syncListener = new com.fsck.k9.activity.a_2() {
        // A finished sync ends its check-mail tracking and reloads; the overload that takes a
        // message string ends the tracking without a reload.
        @Override
        public void a(com.fsck.k9.a_2 account, String folder, int totalMessages, int newMessages) {
            syncEnded(account, folder, true);
        }

        @Override
        public void a(com.fsck.k9.a_2 account, String folder, String message) { syncEnded(account, folder, false); }

        // The remaining reports reload the list only if the search shows that account and folder.
        @Override
        public void b(com.fsck.k9.a_2 account, String folder, o message) { changed(account, folder); }

        @Override
        public void a(com.fsck.k9.a_2 account, String folder, int unread) { changed(account, folder); }

        @Override
        public void a(com.fsck.k9.a_2 account, String folder) { changed(account, folder); }

        // This report concerns the outbox, so it reloads only lists that show OUTBOX.
        @Override
        public void d(com.fsck.k9.a_2 account) { changed(account, com.fsck.k9.a_2.OUTBOX); }

        @Override
        public void c(com.fsck.k9.a_2 account) { changed(account, account.h()); }
    };

    /**
     * ARG_THREAD_DISPLAY is the flag that a() reports, and ARG_THREADING makes reload group
     * messages by thread root.
     */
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
        // Returns null when no arguments were set.
        return getArguments() == null ? null : (LocalSearch) getArguments().getParcelable(ARG_SEARCH);
    }

    private f listener() {
        return getActivity() instanceof f ? (f) getActivity() : null;
    }

    private com.fsck.k9.c.b controller() { return com.fsck.k9.c.b.a(getActivity()); }

    private com.fsck.k9.a_2 singleAccount() {
        LocalSearch search = search();
        // There is no single account unless search.h() is false and g() names exactly one; in that
        // case null is returned.
        if (search == null || search.h() || search.g().length != 1) {
            return null;
        }
        return com.fsck.k9.k.a(getActivity()).a(search.g()[0]);
    }

    /** The available accounts the search covers. */
    private List<com.fsck.k9.a_2> accounts() {
        List<com.fsck.k9.a_2> accounts = new ArrayList<>();
        LocalSearch search = search();
        Activity activity = getActivity();
        if (search != null && activity != null) {
            for (com.fsck.k9.a_2 account : com.fsck.k9.k.a(activity).b()) {
                if (search.includesAccount(account.r()) && account.b(activity)) {
                    accounts.add(account);
                }
            }
        }
        return accounts;
    }

    private static void text(View row, int id, String text, int style) {
        ((TextView) row.findViewById(id)).setText(text);
        ((TextView) row.findViewById(id)).setTypeface(null, style);
    }

    private static InternetAddress address(String from) {
        try {
            // With strict set to false, parsing is lenient; null or empty input gives an empty
            // array and so null.
            InternetAddress[] addresses = InternetAddress.parse(from == null ? "" : from, false);
            return addresses.length > 0 ? addresses[0] : null;
        } catch (Exception e) {
            return null; // an address the parser refuses is shown as it is stored
        }
    }

    private static String sender(o message) {
        InternetAddress from = address(message.from);
        // Shows the personal name first, then the bare address, then the stored text as it is, and
        // finally an empty string when the text is null.
        return from == null ? (message.from == null ? "" : message.from)
                : from.getPersonal() != null ? from.getPersonal() : from.getAddress();
    }

    /** The order of the sort type, its first direction first; ties newest first. */
    private Comparator<Row> order() {
        Comparator<Row> order;
        // A boolean key puts false first, so SORT_FLAGGED puts flagged rows first, SORT_UNREAD
        // unread rows first, and SORT_ATTACHMENT rows with any attachment first.
        switch (sort) {
            // The store's ids grow as messages arrive in it.
            case SORT_ARRIVAL: order = Comparator.comparingLong(r -> -r.message.id); break;
            // String.valueOf turns a null subject into the text "null", so the comparator is never
            // given null.
            case SORT_SUBJECT: order = Comparator.comparing(r -> String.valueOf(r.message.subject), String.CASE_INSENSITIVE_ORDER); break;
            case SORT_SENDER: order = Comparator.comparing(r -> sender(r.message), String.CASE_INSENSITIVE_ORDER); break;
            case SORT_FLAGGED: order = Comparator.comparing(r -> !r.flagged()); break;
            case SORT_UNREAD: order = Comparator.comparing(Row::read); break;
            case SORT_ATTACHMENT: order = Comparator.comparing(r -> r.thread.stream().allMatch(m -> m.attachmentCount == 0)); break;
            // Any other sort type, date included, puts the newest date first.
            default: order = Comparator.comparingLong(r -> -r.message.date);
        }
        // reversed flips only the main key: two rows with the same subject keep the newer one
        // first in either direction.
        return (reversed ? order.reversed() : order).thenComparingLong(r -> -r.message.date);
    }

    /**
     * The rows are rebuilt from scratch, and each store is read on the calling thread.
     */
    private void reload() {
        if (getActivity() == null) {
            return;
        }
        rows.clear();
        boolean threaded = getArguments().getBoolean(ARG_THREADING);
        Map<String, Row> threads = new HashMap<>();
        for (com.fsck.k9.a_2 account : accounts()) {
            for (o message : account.ab().search(search(), "m.date DESC, m.id DESC")) {
                // With threading on, messages that share a threadRoot in one account share a key:
                // two messages with threadRoot 7 both go to account.r() + "/7". With threading
                // off, each message id has its own key.
                String key = account.r() + "/" + (threaded ? message.threadRoot : message.id);
                Row row = threads.get(key);
                if (row == null) {
                    // The first message seen for a key becomes the row's message; given the
                    // store's date-descending order, that is the newest one.
                    threads.put(key, row = new Row(account, message));
                    rows.add(row);
                }
                row.thread.add(message);
            }
        }
        // Rows are collected account by account, so only this sort mixes the accounts together.
        rows.sort(order());
        // The cursor is kept inside a list that has shrunk; with no rows it becomes -1, and -1
        // stays -1.
        cursor = Math.min(cursor, rows.size() - 1);
        loaded = true;
        adapter.notifyDataSetChanged();
        // d() reports nothing until loaded is true, so it must come after loaded is set.
        d();
        if (listener() != null) {
            listener().updateMenuItems();
        }
    }

    private boolean shows(com.fsck.k9.a_2 account, String folder) {
        LocalSearch search = search();
        return search != null && search.includesAccount(account.r())
                && (search.b().isEmpty() || search.b().contains(folder));
    }

    // A sync stores many messages in a row; they share one reload.
    private void changed(com.fsck.k9.a_2 account, String folder) {
        Activity activity = getActivity();
        // Only the first report in a burst posts a reload; the flag is cleared before reload runs,
        // so a report arriving during the reload posts another one.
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
            // The syncing set is touched only inside this posted block, and the spinner stops only
            // when this folder was one that l() was waiting for and it was the last one.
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
        // The list and the empty view carry the framework ids, so moveCursor and the swipe handler
        // can find the list.
        list.setEmptyView(empty);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> show(position));
        // A long press toggles the row's selection and returns true to consume the press.
        list.setOnItemLongClickListener((parent, view, position, id) -> toggle(position));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is removed in onPause, so reports that come while the fragment is paused
        // are missed; the reload here picks them up.
        controller().a(syncListener);
        reload();
        // A server folder other than the inbox (which sign-in, import and push sync) that was never
        // checked is loaded from the server, as Check mail does.
        com.fsck.k9.a_2 account = singleAccount();
        String folder = H() ? search().b().get(0) : null;
        // N() rules out the outbox and needs at least one available account.
        if (folder != null && N() && !folder.equals(account.e()) && account.ab().c(folder).getLastUpdate() == 0) {
            l();
        }
    }

    @Override
    public void onPause() {
        controller().c(syncListener);
        super.onPause();
    }

    private int indexOf(MessageReference ref) {
        // A linear scan that returns -1 when no row matches the reference.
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
        Row row = rows.get(position);
        // A row of several messages opens its thread by root id and the newest subject; a single
        // message opens directly.
        if (row.thread.size() > 1) {
            listener.openThread(row.account, row.message.subject, row.message.threadRoot);
        } else {
            listener.showMessage(row.ref());
        }
        return true;
    }

    public boolean a() { return getArguments() != null && getArguments().getBoolean(ARG_THREAD_DISPLAY); }
    public com.fsck.k9.activity.a_2 b() { return syncListener; }

    public void d() {
        f listener = listener();
        if (!loaded || listener == null) {
            return;
        }
        // Counts unread messages, not rows: a thread of three with two unread adds two.
        int unread = 0;
        for (Row row : rows) {
            unread += row.thread.stream().filter(m -> !m.read).count();
        }
        listener.setMessageListTitle(title());
        listener.setMessageListSubTitle(null);
        listener.setUnreadCount(unread);
    }

    private String title() {
        LocalSearch search = search();
        com.fsck.k9.a_2 account = singleAccount();
        String name = search == null || search.e() == null ? "" : search.e();
        // In thread display, when the search has no name, the title is the subject of the newest
        // row.
        if (a() && name.isEmpty() && !rows.isEmpty()) {
            return rows.stream().max(Comparator.comparingLong(r -> r.message.date)).get().message.subject;
        }
        // A folder's list bears the folder's name; a named search in it (e.g. flagged) keeps its own.
        if (H() && account != null && (name.isEmpty() || name.equals(search.b().get(0)))) {
            String folder = search.b().get(0);
            // The two special folders get localized names; any other folder shows its own name.
            return folder.equals(account.e()) ? getString(R.string.special_mailbox_name_inbox)
                    : folder.equals(com.fsck.k9.a_2.OUTBOX) ? getString(R.string.special_mailbox_name_outbox) : folder;
        }
        return name;
    }

    public boolean e(MessageReference ref) {
        int index = indexOf(ref);
        // e shows the row before ref and f the row after it; show returns false past either end,
        // and an unknown ref shows nothing.
        return index > 0 && show(index - 1);
    }

    public boolean f(MessageReference ref) {
        int index = indexOf(ref);
        return index >= 0 && show(index + 1);
    }

    /**
     * g and h tell whether ref is on the first or the last row; a ref that is not among the rows
     * counts as both.
     */
    public boolean g(MessageReference ref) { return indexOf(ref) <= 0; }

    public boolean h(MessageReference ref) {
        int index = indexOf(ref);
        return index < 0 || index == rows.size() - 1;
    }

    public void i(MessageReference ref) {
        // Only the highlight changes; the cursor does not move.
        active = ref;
        adapter.notifyDataSetChanged();
    }

    public void a(com.fsck.k9.a_2.h sortType) {
        // Choosing the current sort again flips the direction, and any other sort starts forward:
        // date, then date gives reversed, then subject gives forward.
        reversed = sortType == sort && !reversed;
        sort = sortType;
        reload();
    }

    public void g() {
        com.fsck.k9.a_2 account = singleAccount();
        listener().onCompose(account != null ? account : com.fsck.k9.k.a(getActivity()).e());
    }

    public void i() {
        com.fsck.k9.a_2.h[] types = com.fsck.k9.a_2.h.values();
        // Moves to the next sort type in enum order, wrapping around after the last; because the
        // type changes, a() resets the direction to forward.
        a(types[(sort.ordinal() + 1) % types.length]);
    }

    public void p() {
        reversed = !reversed;
        reload();
    }

    public void j() { controller().expunge(singleAccount(), search().b().get(0), syncListener); }

    public void k() { controller().sendPendingMessages(singleAccount(), syncListener); }

    /** Check mail: syncs the shown folders, or each account's inbox when the search names none. */
    public void l() {
        f listener = listener();
        if (listener == null || !N()) {
            return;
        }
        LocalSearch search = search();
        for (com.fsck.k9.a_2 account : accounts()) {
            for (String folder : search.b().isEmpty() ? Collections.singletonList(account.e()) : search.b()) {
                // Reports are posted to the UI thread, so none can empty the set before this loop ends.
                if (!folder.equals(com.fsck.k9.a_2.OUTBOX) && syncing.add(account.r() + "/" + folder)) {
                    // Only the first sync added while none is waiting turns the spinner on; the
                    // outbox is never synced, and a folder already waiting is not requested twice.
                    if (syncing.size() == 1) {
                        listener.setCheckMailProgress(true);
                    }
                    // Each request passes syncListener, whose end reports remove this entry from
                    // the set again.
                    controller().a(account, folder, syncListener, null);
                }
            }
        }
    }

    public void m() {
        // The selection keeps these references across reloads until an action clears them.
        rows.forEach(row -> selected.add(row.ref()));
        adapter.notifyDataSetChanged();
    }

    public void n() { moveCursor(Math.max(0, cursor - 1)); }

    /**
     * Moves one row and stops at either end; with no rows, o() sets -1 and nothing scrolls.
     */
    public void o() { moveCursor(Math.min(rows.size() - 1, cursor + 1)); }

    private void moveCursor(int position) {
        cursor = position;
        adapter.notifyDataSetChanged();
        // setSelection only scrolls the list; the highlight comes from getView reading cursor.
        if (getView() != null && position >= 0) {
            ((ListView) getView().findViewById(android.R.id.list)).setSelection(position);
        }
    }

    private boolean toggle(int position) {
        // remove returns false when the row was not selected, and the row is then added, so one
        // call toggles it. A position out of range, such as -1, only refreshes the list.
        if (position >= 0 && position < rows.size() && !selected.remove(rows.get(position).ref())) {
            selected.add(rows.get(position).ref());
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    /** The selected rows, else the cursor's row. */
    private List<Row> targets() {
        List<Row> targets = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            // With nothing selected only the cursor row is a target; with cursor at -1 there are
            // no targets, and actions touch no messages.
            if (selected.isEmpty() ? i == cursor : selected.contains(rows.get(i).ref())) {
                targets.add(rows.get(i));
            }
        }
        return targets;
    }

    /** Runs the action on each account's folder with the targets' messages in it (as a Row), then reloads. */
    private void act(List<Row> targets, Consumer<Row> action) {
        // A thread may span folders, so its messages are regrouped by account and folder, and only
        // each group's account and folder are then used. For example, a thread with messages in
        // Inbox and Sent becomes two groups.
        Map<String, Row> groups = new LinkedHashMap<>();
        for (Row row : targets) {
            for (o message : row.thread) {
                groups.computeIfAbsent(row.account.r() + "/" + message.folder, key -> new Row(row.account, message))
                        .thread.add(message);
            }
        }
        groups.values().forEach(action);
        // The selection is cleared whatever the action did.
        selected.clear();
        reload();
    }

    private static List<String> uids(Row group) {
        List<String> uids = new ArrayList<>();
        group.thread.forEach(m -> uids.add(m.uid));
        return uids;
    }

    private void move(String destination, boolean copy, List<Row> targets) {
        act(targets, g -> {
            // Groups already in the destination folder are skipped.
            if (!g.message.folder.equals(destination)) {
                controller().moveMessages(g.account, g.message.folder, uids(g), destination, copy, syncListener);
            }
        });
    }

    private void chooseAndMove(boolean copy) {
        List<Row> targets = targets();
        if (!targets.isEmpty()) {
            Row first = targets.get(0);
            // The chooser starts at the first target's account and folder, and the target list is
            // captured now, so changing the selection later does not change what is moved.
            ChooseFolder.show(getActivity(), first.account, first.message.folder, folder -> move(folder, copy, targets));
        }
    }

    private void setFlag(String flag, boolean value) {
        act(targets(), g -> controller().setFlag(g.account, g.message.folder, uids(g), flag, value));
    }

    public void q() { act(targets(), g -> controller().deleteMessages(g.account, g.message.folder, uids(g), syncListener)); }

    public void r() { toggle(cursor); }

    /**
     * Flags all targets when any of them is unflagged and otherwise unflags them all; t() does the
     * same for read.
     */
    public void s() { setFlag("flagged", targets().stream().anyMatch(r -> !r.flagged())); }

    public void t() { setFlag("read", targets().stream().anyMatch(r -> !r.read())); }

    public void u() { chooseAndMove(false); }

    public void v() {
        List<Row> targets = targets();
        if (!targets.isEmpty()) {
            // The destination name comes from the first target's account.
            move(targets.get(0).account.getArchiveFolderName(), false, targets);
        }
    }

    public void w() { chooseAndMove(true); }

    /**
     * x() holds when the one shown folder is the outbox; z() holds for a single folder that is not
     * the outbox.
     */
    public boolean x() { return H() && com.fsck.k9.a_2.OUTBOX.equals(search().b().get(0)); }
    public boolean z() { return H() && !x(); }
    public boolean B() { return z(); }

    public boolean A() {
        LocalSearch search = search();
        return search != null && search.isManualSearch();
    }

    /** Searches the server folder for the query; what it finds is stored in the folder, where this list shows it. */
    public void C() {
        if (E()) {
            remote = true;
            // E() guarantees a manual search of one folder other than the outbox with at least one
            // condition; the first condition's value is sent as the query.
            controller().searchRemote(singleAccount(), search().b().get(0), search().getConditions().get(0).value, syncListener);
            listener().updateMenuItems();
        }
    }

    public boolean D() { return remote; }
    public boolean E() { return A() && z() && !search().getConditions().isEmpty(); }

    public void F() {
        f listener = listener();
        if (listener != null) {
            listener.startSearch(singleAccount(), H() ? search().b().get(0) : null);
        }
    }

    public boolean G() { return loaded; }

    public boolean H() {
        LocalSearch search = search();
        // The search names exactly one account and exactly one folder.
        return search != null && !search.h() && search.g().length == 1 && search.b().size() == 1;
    }

    public boolean J() { return loaded && getView() != null; }

    /**
     * Marks all read in every account and folder that holds a shown message, not only in the
     * targets.
     */
    public void L() { act(new ArrayList<>(rows), g -> controller().markAllAsRead(g.account, g.message.folder)); }

    public boolean N() { return !x() && !accounts().isEmpty(); }

    public void a(MotionEvent e1, MotionEvent e2) { b(e1, e2); }

    /** A swipe toggles the selection of the row it starts on. */
    public void b(MotionEvent e1, MotionEvent e2) {
        if (getView() != null) {
            ListView list = getView().findViewById(android.R.id.list);
            int[] at = new int[2];
            list.getLocationInWindow(at);
            // Subtracts the list's window location from the start point to get list coordinates; a
            // point that falls on no row gives -1, which toggle ignores.
            toggle(list.pointToPosition((int) e1.getX() - at[0], (int) e1.getY() - at[1]));
        }
    }
}
