/*
 * Hosts the mail message list and message view fragments beside a navigation drawer of accounts,
 * folders and settings entries. onCreate picks the current account, chooses the split or
 * single-pane layout, builds the account header and the drawer, turns the launch intent into a
 * LocalSearch in handleIntent, and then adds the list fragment and restores the display mode.
 * Folder data arrives through FolderListAdapter's messaging listener, which rebuilds the folder
 * list and posts to UiHandler; UiHandler then refreshes the adapter and rebuilds the drawer
 * entries in updateDrawerItems. Drawer clicks, the filter popup and account switches all build an
 * intent and pass it to onNewIntent, which tears down the fragments and replays handleIntent. The
 * fields account, search, folderName, displayMode, filterSelected and selectedDrawerItem are
 * shared by all of these paths.
 */
package drabevio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.ab;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import drabevio.activity.ActivityLoginScreen;
import drabevio.purchase.BillingManager;

import com.fsck.k9.K9;
import com.fsck.k9.activity.Accounts;
import com.fsck.k9.activity.FolderList;
import com.fsck.k9.activity.MessageList;
import com.fsck.k9.activity.MessageReference;
import com.fsck.k9.activity.SplashActivity;
import com.fsck.k9.activity.UpgradeDatabases;
import com.fsck.k9.activity.setup.AccountSettings;
import com.fsck.k9.activity.setup.AccountSetupComposition;
import com.fsck.k9.activity.setup.FolderSettings;
import com.fsck.k9.activity.setup.Prefs;
import com.fsck.k9.e.u;
import com.fsck.k9.f_2;
import com.fsck.k9.g.t;
import com.fsck.k9.g_2;
import com.fsck.k9.search.LocalSearch;
import com.fsck.k9.search.SearchSpecification;
import com.fsck.k9.service.MailService;
import com.fsck.k9.view.MessageHeader;
import com.fsck.k9.view.MessageTitleView;
import com.fsck.k9.view.ViewSwitcher;
import com.google.android.gms.ads.AdView;
import com.mikepenz.materialdrawer.c_2;
import com.mikepenz.materialdrawer.d_2;
import com.orangefo.email.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The implemented interfaces supply the back-stack, gesture, list-fragment, message-view and
 * view-switcher callbacks that are overridden further down, so the fragments and the switcher
 * report to this activity rather than to each other.
 */
public class DrawerActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener,
        com.fsck.k9.activity.misc.d.a_2, com.fsck.k9.fragment.b.f,
        com.fsck.k9.ui.messageview.f.a_2, ViewSwitcher.a_2 {

    /**
     * Bundle key under which onSaveInstanceState stores the DisplayMode enum; restoreDisplayMode
     * reads it back, but only in single-pane mode.
     */
    private static final String STATE_DISPLAY_MODE = "displayMode";

    /**
     * Account profile header: one profile per account plus two action entries. It stays null when
     * there are no accounts. It must be built before setupDrawer, which attaches it to the drawer.
     */
    private com.mikepenz.materialdrawer.a_2 accountDrawer = null;
    /**
     * The navigation drawer built in setupDrawer. updateDrawerItems rewrites its items slot by
     * slot, using each slot index as the item identifier.
     */
    private c_2 drawer = null;
    /**
     * -11 is a sentinel meaning that no drawer entry has been chosen yet. While it holds,
     * updateDrawerItems is free to select the inbox slot; otherwise it holds the slot index of the
     * last chosen folder.
     */
    public int selectedDrawerItem = -11;
    /**
     * Remembers whether the buy menu item should be visible, so updateMenu can reapply it and
     * updateDrawerItems can reserve one extra footer slot for it.
     */
    boolean showBuyItem = true;
    private com.fsck.k9.a_2 account;
    private boolean singleAccount;
    private boolean singleFolder;
    private String folderName;
    /**
     * The list fragment currently in R.id.message_list_container. removeMessageList sets it to
     * null, and it is replaced again by ensureMessageList or replaceMessageList, so code running
     * between those calls must not dereference it.
     */
    private com.fsck.k9.fragment.b messageListFragment;
    /**
     * The active search. onNewIntent resets it to null before handleIntent rebuilds it, and
     * isIntegratedInbox recognises the unified view by comparing its name with the integrated
     * inbox title.
     */
    private LocalSearch search;
    private boolean noThreading;
    private com.fsck.k9.ui.messageview.f messageViewFragment;
    /**
     * MESSAGE_LIST and MESSAGE_VIEW choose which child of the ViewSwitcher is visible in the
     * single-pane layout. SPLIT_VIEW is forced whenever isSplitView holds and both panes are shown
     * together.
     */
    private enum DisplayMode {
        MESSAGE_LIST,
        MESSAGE_VIEW,
        SPLIT_VIEW
    }
    private DisplayMode displayMode;
    /**
     * Transaction id of the first back-stacked list replacement since the last new intent, or -1
     * when there is none. onNewIntent pops up to and including this entry so that stale thread or
     * sender lists disappear.
     */
    private int backStackIndex = -1;
    private View actionbarMessageList;
    private View actionbarMessageView;
    private MessageReference messageReference;
    private ViewSwitcher viewSwitcher;
    /**
     * Registered in onResume and removed in onPause, so account-change events only reach a resumed
     * activity.
     */
    private t.c accountChangeListener = new AccountChangeListener();
    private FolderListAdapter folderAdapter;
    private LayoutInflater layoutInflater;
    private View indeterminateProgressView;
    private MenuItem refreshMenuItem;
    Toolbar toolbar;
    public TextView subtitleView;
    FloatingActionButton floatingButton;
    private Context context;
    private MessageTitleView messageTitleView;
    private TextView actionbarTitle;
    private TextView unreadCountView;
    private Menu optionsMenu;

    /**
     * Preferred direction for moveToAvailableMessage: 2 tries the next message first and 1 tries
     * the previous message first. The start value comes from K9.H(), and each successful
     * showNextMessage or showPreviousMessage overwrites it with the direction that worked.
     */
    private int navigationMode = K9.H() ? 2 : 1;

    private ViewGroup messageViewContainer;
    private View emptyMessageView;
    /**
     * Becomes true once the list pane has been shown. onBackPressed only returns from the message
     * view to the list when it is true, and showMessageView disables the first-view animation
     * while it is false.
     */
    private boolean messageListWasDisplayed = false;

    /**
     * Kept in sync by the drawer slide listener. onFlingBack only forwards a gesture to the list
     * while this is true, so swiping the drawer closed does not also act on a message row.
     */
    boolean drawerClosed = true;
    /**
     * Gate for onFling; when false, forward flings are not passed to the list fragment.
     */
    boolean swipeEnabled = true;
    private GestureDetector gestureDetector;

    private MenuItem checkMailMenuItem;
    private ProgressBar progressBar;
    private View actionBarProgressView;

    private com.google.android.gms.ads.f interstitialAd;
    private com.google.firebase.a.a_2 firebaseAnalytics;
    public billing.b billingHelper;

    /**
     * Font size settings from K9.I(), applied to the folder name and status text each time
     * bindFolderView fills a row.
     */
    private f_2 fontSizes = K9.I();

    /**
     * Index into filterLabels of the filter picked in the title popup; 0 means all messages. It is
     * saved across recreation and decides whether the subtitle or the unread badge is visible.
     */
    int filterSelected = 0;
    /**
     * Popup rows appear in this order: position 0 shows all messages, 1 unread, 2 flagged and 3
     * with attachments. The click handler and updateSubtitle both index into this array with
     * filterSelected.
     */
    final int[] filterLabels = {R.string.search_all_messages_title, R.string.unread_modifier,
            R.string.flagged_modifier, R.string.sort_by_attach};

    private UiHandler uiHandler = new UiHandler();
    /**
     * Each method wraps its work in runOnUiThread. Messaging-listener callbacks can arrive on
     * background threads, and only the UI thread may touch views or the adapter's list.
     */
    class UiHandler extends Handler {
        /**
         * Formats the two byte counts with u.a and shows a long toast that names the current
         * account's s() value.
         */
        public void showAccountSizeChanged(final long total, final long sizeLimit) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String message = getString(R.string.account_size_changed,
                            account.s(),
                            u.a(getApplication(), total),
                            u.a(getApplication(), sizeLimit));
                    Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * Sets or clears the loading flag f on the folder's item. It does not notify the adapter,
         * so callers follow it with notifyFolderChanged or refreshFolder to make the change
         * visible. Unknown folder ids are ignored.
         */
        public void setFolderLoading(final String folderServerId, final boolean loading) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    com.fsck.k9.activity.e folderInfo = folderAdapter.findFolderItem(folderServerId);
                    if (folderInfo != null) {
                        folderInfo.f = loading;
                    }
                }
            });
        }
        /**
         * Replaces the backing list's contents in place and points visibleFolders at that same
         * list. Any text filter result is therefore dropped, and the adapter and drawer are
         * refreshed from the new data.
         */
        public void updateFolderList(final List<com.fsck.k9.activity.e> folderList) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    folderAdapter.folders.clear();
                    folderAdapter.folders.addAll(folderList);
                    folderAdapter.visibleFolders = folderAdapter.folders;
                    uiHandler.notifyFolderChanged();
                    uiHandler.updateDrawer();

                }
            });

        }

        /**
         * Posts a non-progress folder refresh for the current account; the results come back
         * through FolderListAdapter's messaging listener.
         */
        public void refreshFolderList() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshFolders(false);
                }
            });
        }

        /**
         * Swaps the refresh item's action view between the spinner created in onCreate and none.
         * When the menu item is null nothing is posted.
         */
        public void setRefreshing(final boolean refreshing) {
            if (refreshMenuItem != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshing) {
                            refreshMenuItem.setActionView(indeterminateProgressView);
                        } else {
                            refreshMenuItem.setActionView(null);
                        }
                    }
                });
            }
        }

        public void notifyFolderChanged() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    folderAdapter.notifyDataSetChanged();
                }
            });
        }
        /**
         * Rebuilds the drawer entries on the UI thread; most folder callbacks end here so that
         * unread badges stay current.
         */
        public void updateDrawer() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateDrawerItems();
                }
            });
        }
        /**
         * Used after account delete, clear and recreate: shows a short toast and relaunches
         * through SplashActivity.a, so every screen reloads the changed account list.
         */
        public void restartApp() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DrawerActivity.this, "Restarting..", Toast.LENGTH_SHORT).show();
                    SplashActivity.a(DrawerActivity.this);
                }
            });
        }
    }


    /**
     * The argument is ignored; the same drawer light style is returned for every theme value.
     */
    public static int themeFor(K9.g theme) {
        return R.style.Theme_K9_DrabeVioDrawerLight;
    }


    /**
     * CLEAR_TOP brings an existing instance forward instead of stacking a new one. The "account"
     * extra holds account.r(), which applyIntent looks up again through com.fsck.k9.k. The
     * fromShortcut extra is only added when true, so a missing extra reads as false.
     */
    public static Intent createAccountIntent(Context context, com.fsck.k9.a_2 account, boolean fromShortcut) {
        Intent intent = new Intent(context, DrawerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("account", account.r());
        if (fromShortcut) {
            intent.putExtra("fromShortcut", true);
        }
        return intent;
    }


    /**
     * Aims at MessageList, but inside this activity the result is passed straight to onNewIntent,
     * where only its extras and flags are read. That is how drawer and popup clicks reuse
     * handleIntent for an in-place reload.
     */
    public static Intent createMessageListIntent(Context context, SearchSpecification searchSpecification, boolean noThreading,
                                                 boolean newTask, boolean clearTop) {
        Intent intent = new Intent(context, MessageList.class);
        intent.putExtra("search", searchSpecification);
        intent.putExtra("no_threading", noThreading);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Always passes clearTop as true, so an existing DrawerActivity is brought forward and
     * receives the search through onNewIntent.
     */
    public static void startSearchActivity(Context context, SearchSpecification searchSpecification, boolean noThreading,
                                           boolean newTask) {
        context.startActivity(createDrawerIntent(context, searchSpecification, noThreading, newTask, true));
    }

    /**
     * CLEAR_TOP together with CLEAR_TASK starts this activity in a fresh task. EXTRA_IMPORT is
     * only attached for a non-empty array; with null or an empty array there is nothing to import,
     * and importAccountsDelayed does nothing.
     */
    public static void startImportAccounts(Activity activity, String[] accountSettingsUri) {
        Intent intent = new Intent(activity, DrawerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int length = (accountSettingsUri != null) ? accountSettingsUri.length : 0;
        if (length > 0) {
            Log.e("DebugTrace", "trace Action Import accounts " + new Exception().getStackTrace()[0].toString());
            intent.putExtra("EXTRA_IMPORT", accountSettingsUri);
        }
        activity.startActivity(intent);
    }

    /**
     * Must run after setupAccountDrawer, because the header built there is passed in, and after
     * the toolbar is set. The saved state lets the drawer restore its own state after recreation.
     */
    private void setupDrawer(Bundle savedInstanceState) {

        drawer = new d_2()
                .a(this)
                .a(new c_2.c() {
                    @Override
                    public void a(View drawerView) {
                        drawerClosed = true;
                    }

                    @Override
                    public void a(View drawerView, float slideOffset) {
                        // An offset above 0.1 counts as open: 0.05 still leaves drawerClosed true,
                        // while 0.3 marks the drawer open and stops back-flings reaching the list.
                        if (slideOffset > 0.1)
                            drawerClosed = false;
                        else
                            drawerClosed = true;
                    }

                    @Override
                    public void b(View drawerView) {
                        drawerClosed = true;
                    }

                })
                .c(true)
                .a(true)
                .a(toolbar)
                .d(true)
                .a(new android.support.v7.widget.q())
                .a(accountDrawer)
                .a(new c_2.a_2() {
                        @Override
                        public boolean a(View view, int position, com.mikepenz.materialdrawer.d.a.a_2 drawerItem) {
                            // Returning false leaves each click to the per-item listeners that
                            // updateDrawerItems attaches to every entry it builds.
                            return false;
                        }
                })
                .a(savedInstanceState)
                .e(true)
                .e();

    }

    /**
     * Creates the folder adapter first if needed, because the drawer code reads it. Then it builds
     * one profile per account, identified by its list index, followed by the add-account and
     * import/export entries. An empty list leaves accountDrawer null.
     */
    private void setupAccountDrawer(Bundle savedInstanceState, final List<com.fsck.k9.a_2> accounts) {
        if (this.folderAdapter == null) {
            this.folderAdapter = new FolderListAdapter();
        }
        accountDrawer = null;
        if (!accounts.isEmpty()) {
            com.mikepenz.materialdrawer.b_2 headerBuilder = new com.mikepenz.materialdrawer.b_2();

            for (int i = 0; i < accounts.size(); i++) {
                final com.fsck.k9.a_2 account = accounts.get(i);
                // Each profile carries its account object, which the click and long-press handlers
                // read back through k() and cast. Its identifier is the loop index i, so the first
                // account gets identifier 0.
                headerBuilder.a(new com.mikepenz.materialdrawer.d.a.b[]{(com.mikepenz.materialdrawer.d.a.b) new j()
                        .a(new com.mikepenz.materialdrawer.d.a.c() {
                            @Override
                            public void a(final com.mikepenz.materialdrawer.d.a.a_2 iDrawerItem, View itemView) {
                                // Long-press on the profile row and a tap on its settings icon
                                // both open the same per-account popup menu.
                                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View view) {
                                        DrawerActivity.this.showAccountContextMenu(view, (com.fsck.k9.a_2) iDrawerItem.k(), accounts);
                                        return true;
                                    }
                                });

                                itemView.findViewById(R.id.material_drawer_profile_settings).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        DrawerActivity.this.showAccountContextMenu(view, (com.fsck.k9.a_2) iDrawerItem.k(), accounts);
                                    }
                                });
                            }
                        })
                        .a(account.t())
                        .b(account.a()).a(account)
                        .a(BadgeFormatter.a(account, this))
                        .a((long) i)});
            }
            // The two action entries are found again in the header click handler by comparing
            // label text, so their labels must stay in step with the strings compared there.
            headerBuilder.a(new com.mikepenz.materialdrawer.d.a.b[]{new com.mikepenz.materialdrawer.d.j()
                            .a("Add new account").d(false).a(R.drawable.ic_action_add_light)})
                    .a(new com.mikepenz.materialdrawer.d.a.b[]{new com.mikepenz.materialdrawer.d.j()
                            .a(getString(R.string.import_export_action)).d(false).a(R.drawable.ic_action_import_export_light)});

            accountDrawer = headerBuilder.a(this)
                    .a(true)
                    .a(R.drawable.header)
                    .a(new com.mikepenz.materialdrawer.a_2.b() {
                        @Override
                        public boolean a(View view, com.mikepenz.materialdrawer.d.a.b drawerItem, boolean current) {
                            // Concatenating with "" turns a null m() into the text "null" instead
                            // of throwing. Adding an account and import/export are matched first.
                            // A click on the current profile does nothing but toast unless the
                            // unified inbox is shown; any other profile switches accounts.
                            if ("Add new account".equals("" + drawerItem.m())) {
                                ActivityLoginScreen.a(DrawerActivity.this);

                            } else if (getString(R.string.import_export_action).equals("" + drawerItem.m())) {

                                onActionImportExport(toolbar);

                            } else if (current && !isIntegratedInbox()) {
                                Toast.makeText(DrawerActivity.this, "Account no Actions ", Toast.LENGTH_SHORT).show();
                            } else {
                                final com.fsck.k9.a_2 acc = (com.fsck.k9.a_2) ((com.mikepenz.materialdrawer.d.j) drawerItem).k();
                                switchAccount(acc);

                            }
                            return false;
                        }
                    })
                    .b(true)
                    .a(savedInstanceState)
                    .a();
        }

    }

    /**
     * A null preferences argument falls back to ThemeStore.b(this). The stored flags differ by
     * branch; both branches leave the buy item visible and rebuild the drawer. If the commit in
     * the first condition returns false, the else branch runs and stores false.
     */
    public void applyPurchase(SharedPreferences preferences, boolean isAppPurchased) {
        if (preferences == null)
            preferences = ThemeStore.b(this);

        if (isAppPurchased && preferences.edit().putBoolean("isAppPurchased", true).putBoolean("item_chk_yukhkg", true).commit()) {
            setBuyItemVisible(true);
            updateDrawerItems();
        } else {
            preferences.edit().putBoolean("isAppPurchased", false).putBoolean("key_user_reject_purchase", false).commit();
            setBuyItemVisible(true);
            updateDrawerItems();
        }
    }

    /**
     * Only runs on a fresh start (no saved state) with an import list. The two-second timer gives
     * the new list fragment time to exist before messageListFragment.b() is read; ticks are
     * ignored. Unresolved accounts and accounts whose ay() is false are skipped.
     */
    private void importAccountsDelayed(Bundle savedInstanceState, final String[] accountsSettingsLocalStore, final com.fsck.k9.k preferences) {
        if (savedInstanceState == null && accountsSettingsLocalStore != null) {
            Log.e("AppTrace", "trace importing accounts.. " + new Exception().getStackTrace()[0].toString());

            new CountDownTimer(2000L, 1100L) {
                @Override
                public void onFinish() {
                    final ArrayList<com.fsck.k9.a_2> accountsToSync = new ArrayList<>();
                    final List<String> deviceAccountEmails = g_2.b().b();
                    int nonDeviceCount = 0;
                    for (int i = 0; i < accountsSettingsLocalStore.length; i++) {
                        final com.fsck.k9.a_2 account = preferences.a(accountsSettingsLocalStore[i]);
                        if (account != null && account.ay()) {
                            // Accounts whose email is missing from g_2.b().b() go to the front,
                            // and the rest are inserted just after them. For example A (absent), B
                            // (present) and C (absent) give [A], then [A,B], then [C,A,B].
                            if (!deviceAccountEmails.contains(account.a())) {
                                accountsToSync.add(0, account);
                                nonDeviceCount++;
                                Log.e("AppTrace", "trace add not device accounts " + new Exception().getStackTrace()[0].toString());

                            } else {
                                accountsToSync.add(nonDeviceCount, account);
                                Log.e("AppTrace", "trace add device accounts " + new Exception().getStackTrace()[0].toString());

                            }
                        }
                    }
                    // Each ordered account is handed to the controller along with its e() folder
                    // and the list fragment's b() value, one call per account in list order.
                    for (int i = 0; i < accountsToSync.size(); i++) {
                        Log.e("AppTrace", "trace syncing account: " + accountsToSync.get(i).a() + " " + new Exception().getStackTrace()[0].toString());
                        com.fsck.k9.c.b.a(DrawerActivity.this)
                                .a(accountsToSync.get(i), accountsToSync.get(i).e(), messageListFragment.b(), null);
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            }.start();
        }
    }

    /**
     * Recomputes every menu item's visibility and title from displayMode and the two fragments. A
     * null menu means onCreateOptionsMenu has not run yet, so nothing is done. Many items are
     * hidden first and selectively re-shown further down, so the order of these blocks matters.
     */
    private void updateMenu(Menu menu) {
        if (menu == null) {
            return;
        }
        setBuyItemVisible(showBuyItem);
        // Without a list fragment both settings items are hidden. With one, account settings
        // follow H() and folder settings stay hidden either way.
        if (messageListFragment == null) {
            menu.findItem(R.id.account_settings).setVisible(false);
            menu.findItem(R.id.folder_settings).setVisible(false);
        } else {
            menu.findItem(R.id.account_settings).setVisible(
                    messageListFragment.H());
            menu.findItem(R.id.folder_settings).setVisible(
                    false);
        }

        // Message actions are hidden whenever no message is usable: the list is showing, there is
        // no view fragment, or its z() check fails. The navigation icon then depends only on the
        // list fragment's a() check.
        if (displayMode == DisplayMode.MESSAGE_LIST
                || messageViewFragment == null
                || !messageViewFragment.z()) {

            menu.findItem(R.id.next_message).setVisible(false);
            menu.findItem(R.id.previous_message).setVisible(false);
            menu.findItem(R.id.single_message_options).setVisible(false);
            menu.findItem(R.id.delete).setVisible(false);
            menu.findItem(R.id.compose).setVisible(false);
            menu.findItem(R.id.archive).setVisible(false);
            menu.findItem(R.id.move).setVisible(false);
            menu.findItem(R.id.copy).setVisible(false);
            menu.findItem(R.id.spam).setVisible(false);
            menu.findItem(R.id.refile).setVisible(false);
            menu.findItem(R.id.toggle_unread).setVisible(false);
            menu.findItem(R.id.select_text).setVisible(false);
            menu.findItem(R.id.toggle_message_view_theme).setVisible(false);
            menu.findItem(R.id.show_headers).setVisible(false);
            menu.findItem(R.id.hide_headers).setVisible(false);

            // If there is a message list
            if (messageListFragment != null && messageListFragment.a()) {
                showBackArrow();
            } else {
                showDrawerIcon();
            }
        } else {
            // In split view the arrows are hidden because the list itself selects messages; the
            // other message actions below stay available.
            if (displayMode != DisplayMode.MESSAGE_VIEW) {
                menu.findItem(R.id.next_message).setVisible(false);
                menu.findItem(R.id.previous_message).setVisible(false);

                // If there is a message list
                if (messageListFragment != null && messageListFragment.a()) {
                    showBackArrow();
                } else {
                    showDrawerIcon();
                }

            } else {

                // Previous and next are enabled only when the list supports navigation and the
                // current message is not at that end. A disabled icon is drawn at alpha 127,
                // roughly half of the full 255.
                final MessageReference ref = messageViewFragment.p();
                boolean canNavigate = messageListFragment != null && messageListFragment.G();
                boolean enableMovePrevious = canNavigate && !messageListFragment.g(ref);
                boolean enableMoveNext = canNavigate && !messageListFragment.h(ref);

                MenuItem previousItem = menu.findItem(R.id.previous_message);
                previousItem.setEnabled(enableMovePrevious);
                previousItem.getIcon().setAlpha(enableMovePrevious ? 255 : 127);
                MenuItem nextItem = menu.findItem(R.id.next_message);
                nextItem.setEnabled(enableMoveNext);
                nextItem.getIcon().setAlpha(enableMoveNext ? 255 : 127);

                showBackArrow();
            }
            // The toggle is hidden when K9.k() holds. Otherwise its title names the opposite
            // theme, so a DARK message view offers the light action.
            MenuItem item = menu.findItem(R.id.toggle_message_view_theme);
            if (K9.k()) {
                item.setVisible(false);
            } else {
                if (K9.f() == K9.g.DARK) {
                    item.setTitle(R.string.message_view_theme_action_light);
                } else {
                    item.setTitle(R.string.message_view_theme_action_dark);
                }
                item.setVisible(true);
            }

            if (messageViewFragment.q()) {
                menu.findItem(R.id.toggle_unread).setTitle(R.string.mark_as_unread_action);
            } else {
                menu.findItem(R.id.toggle_unread).setTitle(R.string.mark_as_read_action);
            }

            // Text selection is offered only below API 16.
            menu.findItem(R.id.select_text).setVisible(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN);

            menu.findItem(R.id.delete).setVisible(K9.af());

            // Copy needs both r() from the fragment and the K9.ah() preference, while the refile
            // submenu entry only needs r().
            if (messageViewFragment.r()) {
                menu.findItem(R.id.copy).setVisible(K9.ah());
                menu.findItem(R.id.refile_copy).setVisible(true);
            } else {
                menu.findItem(R.id.copy).setVisible(false);
                menu.findItem(R.id.refile_copy).setVisible(false);
            }

            // Archive and spam also need the fragment's t() and u() checks, which is why the
            // refile entries follow those checks alone while the toolbar entries add the
            // preferences.
            if (messageViewFragment.s()) {
                boolean canDoArchive = messageViewFragment.t();
                boolean canDoSpam = messageViewFragment.u();
                menu.findItem(R.id.move).setVisible(K9.ag());
                menu.findItem(R.id.archive).setVisible(canDoArchive && K9.ae());
                menu.findItem(R.id.spam).setVisible(canDoSpam && K9.ai());
                menu.findItem(R.id.refile_move).setVisible(true);
                menu.findItem(R.id.refile_archive).setVisible(canDoArchive);
                menu.findItem(R.id.refile_spam).setVisible(canDoSpam);
            } else {
                menu.findItem(R.id.move).setVisible(false);
                menu.findItem(R.id.archive).setVisible(false);
                menu.findItem(R.id.spam).setVisible(false);
                menu.findItem(R.id.refile).setVisible(false);
            }
            // Only one of show headers and hide headers stays visible, chosen by the fragment's
            // d() state.
            if (messageViewFragment.d()) {
                menu.findItem(R.id.show_headers).setVisible(false);
            } else {
                menu.findItem(R.id.hide_headers).setVisible(false);
            }
        }
        // Both search entries start hidden, and at most one is turned back on in the list branch
        // below.
        menu.findItem(R.id.search).setVisible(false);
        menu.findItem(R.id.search_remote).setVisible(false);
        // List actions are hidden in single message view, without a list fragment, or when J() is
        // false.
        if (displayMode == DisplayMode.MESSAGE_VIEW
                || messageListFragment == null
                || !messageListFragment.J()) {
            menu.findItem(R.id.check_mail).setVisible(false);
            menu.findItem(R.id.set_sort).setVisible(false);
            menu.findItem(R.id.select_all).setVisible(false);
            menu.findItem(R.id.send_messages).setVisible(false);
            menu.findItem(R.id.expunge).setVisible(false);

            menu.findItem(R.id.mark_all_as_read).setVisible(false);
            menu.findItem(R.id.show_folder_list).setVisible(false);
        } else {
            menu.findItem(R.id.set_sort).setVisible(true);
            menu.findItem(R.id.select_all).setVisible(true);
            menu.findItem(R.id.compose).setVisible(true);

            menu.findItem(R.id.mark_all_as_read).setVisible(true);

            if (messageListFragment.H()) {
                menu.findItem(R.id.send_messages).setVisible(
                        messageListFragment.x());

                menu.findItem(R.id.expunge).setVisible(
                        messageListFragment.z() && messageListFragment.B());

                menu.findItem(R.id.show_folder_list).setVisible(false);
            } else {
                menu.findItem(R.id.expunge).setVisible(false);
                menu.findItem(R.id.send_messages).setVisible(false);
                menu.findItem(R.id.show_folder_list).setVisible(false);

            }
            menu.findItem(R.id.check_mail).setVisible(
                        messageListFragment.N());

            // Remote search is offered when D() is false and E() is true; otherwise local search
            // appears unless A() holds.
            if (!messageListFragment.D() && messageListFragment.E()) {
               menu.findItem(R.id.search_remote).setVisible(true);
            } else {
                if (!messageListFragment.A()) {
                    menu.findItem(R.id.search).setVisible(true);
                }
            }

        }

    }

    /**
     * Shows the four filter choices under the toolbar title. Picking one rebuilds the search and
     * reloads the list through onNewIntent. The popup width is two thirds of the toolbar, so a
     * 1080 px toolbar gives a 720 px popup.
     */
    private void showFolderPopup(View anchor) {

        final PopupWindow popup = new PopupWindow(context);

        h.a_2 adapter = new h.a_2(DrawerActivity.this, R.layout.popup_item) {
            // Shared across getView calls, so a label without its own case keeps the previous
            // row's icon. Every label in filterLabels has a case.
            int iconRes;
            @Override
            public int getCount() {
                return filterLabels.length;
            }
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.popup_item, null);
                }
                String title = getString(filterLabels[position]);
                switch (filterLabels[position]) {
                    case R.string.search_all_messages_title:
                        iconRes = R.drawable.ic_all_inbox;
                        break;
                    case R.string.sort_by_attach:
                        iconRes = R.drawable.ic_action_add_attachment_light;
                        break;
                    case R.string.flagged_modifier:
                        iconRes = R.drawable.ic_action_flag_light;
                        // Every "- " in the label is removed before display, and updateSubtitle
                        // strips the same characters so the subtitle matches the popup text.
                        title = title.replace("- ", "");
                        break;
                    case R.string.unread_modifier:
                        iconRes = R.drawable.ic_action_mark_as_unread_light;
                        title = title.replace("- ", "");
                        break;
                    default:
                        break;
                }
                ImageView icon = (ImageView) convertView.findViewById(R.id.popup_image_item);
                final TextView text = (TextView) convertView.findViewById(R.id.popup_item_text);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With an existing search, the base search is rebuilt (unified inbox or
                        // the current folder) and the filter condition is added. Without one, an
                        // Accounts helper builds a per-account search. The chosen index is
                        // recorded before reloading so updateSubtitle and updateUnreadBadge see
                        // it.
                        filterSelected = position;
                        switch (filterLabels[position]) {
                            case R.string.search_all_messages_title:
                                if (search != null) {
                                    if (isIntegratedInbox()) {
                                        search = com.fsck.k9.search.a_2.b(DrawerActivity.this).c();
                                    }
                                    else if (folderName != null && account != null)
                                        search = buildFolderSearch(folderName, account);
                                }
                                else {
                                    if (account != null)
                                        search = Accounts.a(account);

                                }
                                break;
                            case R.string.sort_by_attach:
                                if (search != null) {
                                    if (isIntegratedInbox()) {
                                        search = com.fsck.k9.search.a_2.b(DrawerActivity.this).c();
                                    }
                                    else if (folderName != null && account != null)
                                        search = buildFolderSearch(folderName, account);
                                    search.a(SearchSpecification.b.ATTACHMENT_COUNT,
                                                "0", SearchSpecification.a_2.NOT_EQUALS);
                                }
                                else {
                                    if (account != null)
                                        search = Accounts.b(account, DrawerActivity.this);

                                }
                                break;
                            case R.string.flagged_modifier:
                                if (search != null) {
                                    if (isIntegratedInbox()) {
                                        search = com.fsck.k9.search.a_2.b(DrawerActivity.this).c();
                                    }
                                    else if (folderName != null && account != null)
                                        search = buildFolderSearch(folderName, account);
                                    search.a(SearchSpecification.b.FLAGGED,
                                            "1", SearchSpecification.a_2.EQUALS);
                                }
                                else {
                                    if (account != null)
                                        search = Accounts.a(account, DrawerActivity.this);

                                }
                                break;
                            case R.string.unread_modifier:
                                if (search != null) {
                                    if (isIntegratedInbox()) {
                                        search = com.fsck.k9.search.a_2.b(DrawerActivity.this).c();
                                    }
                                    else if (folderName != null && account != null)
                                        search = buildFolderSearch(folderName, account);
                                    search.a(SearchSpecification.b.READ,
                                            "1", SearchSpecification.a_2.NOT_EQUALS);
                                }
                                else {
                                    if (account != null)
                                        search = Accounts.c(account, DrawerActivity.this);

                                }
                                break;
                            default:
                                break;
                        }
                        // onNewIntent clears search and folderName, then handleIntent reads this
                        // search back from the "search" extra.
                        onNewIntent(createMessageListIntent(DrawerActivity.this, search, false, false, true));
                        // Any real filter shows its name as the subtitle and hides the unread
                        // badge; position 0 restores the badge and removes the subtitle.
                        if (position > 0) {
                            subtitleView.setText(getString(filterLabels[position]));
                            subtitleView.setVisibility(View.VISIBLE);
                            unreadCountView.setVisibility(View.INVISIBLE);
                        } else {
                            subtitleView.setText("");
                            subtitleView.setVisibility(View.GONE);
                            unreadCountView.setVisibility(View.VISIBLE);
                        }
                        popup.dismiss();
                    }
                });
                // The selected row is tinted with the first colour from n.b, and every other row
                // is drawn in black.
                if (filterSelected == position) {
                    int color = n.b(DrawerActivity.this)[0];
                    text.setText(title);
                    icon.setImageResource(iconRes);
                    text.setTextColor(color);
                    icon.setColorFilter(color);
                }
                else {
                    text.setText(title);
                    icon.setImageResource(iconRes);
                    text.setTextColor(Color.BLACK);
                    icon.setColorFilter(Color.BLACK);
                }
                return convertView;
            }

        };

        ListView popupView = (ListView) layoutInflater.inflate(R.layout.popup_layout, null);
        popupView.setAdapter(adapter);

        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_background));
        popup.setContentView(popupView);
        popup.setWidth((toolbar.getWidth() * 2) / 3);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);


        // The anchor's window coordinates put the popup directly below the title's bottom edge;
        // actionbarTitle is only used to reach the window.
        int location[] = new int[2];
        anchor.getLocationInWindow(location);
        popup.showAtLocation(actionbarTitle, Gravity.NO_GRAVITY, location[0], location[1] + anchor.getHeight());
    }

    /**
     * Stores the new folder display class on the account and saves it. When the class is not NONE,
     * MailService.b is called. Filtering with null restores the full folder list before the
     * folders are reloaded under the new class.
     */
    private void setAccountDisplayClass(com.fsck.k9.a_2.c displayClass) {
        account.b(displayClass);
        account.d(com.fsck.k9.k.a(this));
        if (account.R() !=
                com.fsck.k9.a_2.c.NONE) {
            MailService.b(this, null);
        }
        folderAdapter.getFilter().filter(null);
        refreshFolders(false);
    }

    /**
     * Same extras and flags as createMessageListIntent, but targets this activity so the search is
     * handled here.
     */
    public static Intent createDrawerIntent(Context context,
                                            SearchSpecification searchSpecification,
                                            boolean noThreading, boolean newTask, boolean clearTop) {
        Intent intent = new Intent(context, DrawerActivity.class);
        intent.putExtra("search", searchSpecification);
        intent.putExtra("no_threading", noThreading);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Click handler for the unread and flagged count badges on folder rows: it opens MessageList
     * with a fixed search built when the row was bound.
     */
    private class SearchClickListener implements View.OnClickListener {
        final LocalSearch search;

        SearchClickListener(LocalSearch search) {
            this.search = search;
        }

        @Override
        public void onClick(View v) {
            MessageList.a(DrawerActivity.this, search, true, false);
        }
    }

    @Override
    public void onBackStackChanged() {
        findFragments();
        if (displayMode == DisplayMode.SPLIT_VIEW) {
            showMessageViewPlaceHolder();
        }
        updateMenu(optionsMenu);

    }
    /**
     * Get references to existing fragments if the activity was restored.
     */
    private void findFragments() {
        // Either lookup returns null when its container is empty, and later code checks for that.
        FragmentManager fragmentManager = getFragmentManager();
        messageListFragment = (com.fsck.k9.fragment.b) fragmentManager.findFragmentById(R.id.message_list_container);
        messageViewFragment = (com.fsck.k9.ui.messageview.f) fragmentManager.findFragmentById(R.id.message_view_container);
    }

    private boolean isSplitView() {
        return MessageList.a(this);
    }

    /**
     * The placeholder is inflated with attachToRoot false so that showMessageViewPlaceHolder
     * decides when to add it. Each call makes a new placeholder instance.
     */
    private void findMessageContainers() {
        messageViewContainer = (ViewGroup) findViewById(R.id.message_view_container);
        emptyMessageView = getLayoutInflater().inflate(R.layout.empty_message_view,
                messageViewContainer, false);
    }

    @SuppressLint("InflateParams")
    private View createProgressActionView() {
        return getLayoutInflater().inflate(R.layout.actionbar_indeterminate_progress_actionview, null);
    }


    /**
     * The field is cleared before commit, which is asynchronous, so code running before the commit
     * completes already sees no list fragment.
     */
    private void removeMessageList() {
        if (messageListFragment != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(messageListFragment);
            messageListFragment = null;
            ft.commit();
        }
    }

    /**
     * Clears the message pane and shows the empty placeholder. The getParent check keeps the view
     * from being added twice, which the framework refuses with an exception. The list fragment
     * must exist here because i(null) is called on it.
     */
    private void showMessageViewPlaceHolder() {
        removeMessageView();

        if (emptyMessageView.getParent() == null) {
            messageViewContainer.addView(emptyMessageView);
        }

        messageListFragment.i(null);

        // In single-pane mode with K9.aj() set, the toolbar scrolls away and returns on any upward
        // scroll; otherwise flag 0 pins it.
        if (K9.aj() && !isSplitView()) {
            ((AppBarLayout.LayoutParams) findViewById(R.id.toolbar).getLayoutParams()).a(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        } else {
            ((AppBarLayout.LayoutParams) findViewById(R.id.toolbar).getLayoutParams()).a(0);
        }
    }

    /**
     * Dropping the message view also switches the toolbar back to the list header. With no view
     * fragment nothing happens.
     */
    private void removeMessageView() {
        if (messageViewFragment != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(messageViewFragment);
            messageViewFragment = null;
            ft.commit();
            showMessageListHeader();
        }
    }

    /**
     * Tries the preferred direction first and falls back to either direction. In mode 1, if
     * showPreviousMessage fails at the start of the list, showNextMessage() ||
     * showPreviousMessage() still lets the next message be opened.
     */
    private boolean moveToAvailableMessage() {
        boolean result = false;
        if (navigationMode == 2) {
            result = showNextMessage();
        } else if (navigationMode == 1) {
            result = showPreviousMessage();
        }

        if (!result) {
            result = showNextMessage() || showPreviousMessage();
        }
        return result;
    }

    /**
     * Asks the list fragment to advance past the currently shown reference. Success records 2 as
     * the preferred direction; a null reference or a failure returns false.
     */
    private boolean showNextMessage() {
        MessageReference ref = messageViewFragment.p();
        if (ref != null) {
            if (messageListFragment.f(ref)) {
                navigationMode = 2;
                return true;
            }
        }
        return false;
    }

    private boolean showPreviousMessage() {
        MessageReference ref = messageViewFragment.p();
        if (ref != null) {
            if (messageListFragment.e(ref)) {
                navigationMode = 1;
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the list as seen, switches the ViewSwitcher with a(), and clears the list's active
     * message with i(null). The toolbar is pinned with flag 0 and the compose button shown.
     */
    private void showMessageList() {
        messageListWasDisplayed = true;
        displayMode = DisplayMode.MESSAGE_LIST;
        viewSwitcher.a();
        messageListFragment.i(null);
        showMessageListHeader();
        updateMenu(optionsMenu);
        if (floatingButton != null)
            floatingButton.setVisibility(View.VISIBLE);
        ((AppBarLayout.LayoutParams) findViewById(R.id.toolbar).getLayoutParams()).a(0);
    }

    /**
     * Without a prior list display, the first-view animation is turned off before the switch, so
     * opening straight into a message does not slide. The compose button is hidden while a message
     * is open.
     */
    private void showMessageView() {
        displayMode = DisplayMode.MESSAGE_VIEW;
        if (!messageListWasDisplayed) {
            viewSwitcher.setAnimateFirstView(false);
        }
        viewSwitcher.b();
        showMessageViewHeader();
        if (floatingButton != null)
            floatingButton.setVisibility(View.INVISIBLE);
        updateMenu(optionsMenu);

        if (K9.aj()) {
            ((AppBarLayout.LayoutParams) findViewById(R.id.toolbar).getLayoutParams()).a(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        } else {
            ((AppBarLayout.LayoutParams) findViewById(R.id.toolbar).getLayoutParams()).a(0);
        }
    }

    /**
     * Flips the global message-view theme. A background thread saves the preferences through the
     * editor while recreate() rebuilds the activity so the new theme applies at once.
     */
    private void toggleMessageViewTheme() {
        if (K9.f() == K9.g.DARK) {
            K9.c(K9.g.LIGHT);
        } else {
            K9.c(K9.g.DARK);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.fsck.k9.preferences.j editor = com.fsck.k9.k.a(
                        DrawerActivity.this.getApplicationContext()).f().b();
                K9.a(editor);
                editor.a();
            }
        }).start();
        recreate();
    }

    /**
     * Swaps the toolbar to the list layout, lets the list fragment refresh its title with d(), and
     * drops the message header from the title view.
     */
    private void showMessageListHeader() {
        actionbarMessageView.setVisibility(View.GONE);
        actionbarMessageList.setVisibility(View.VISIBLE);

        if (messageListFragment != null) {
            messageListFragment.d();
        }
        messageTitleView.setMessageHeader(null);
    }

    /**
     * Clears the subject, which only takes effect in MESSAGE_VIEW, then asks the view fragment to
     * re-report its title with v().
     */
    private void showMessageViewHeader() {
        actionbarMessageList.setVisibility(View.GONE);
        actionbarMessageView.setVisibility(View.VISIBLE);

        if (messageViewFragment != null) {
            displayMessageSubject(null);
            messageViewFragment.v();
        }
    }

    /**
     * Hides the drawer toggle and routes the navigation icon to back handling. onUpNavigation is
     * empty, so the click behaves like the back key.
     */
    private void showBackArrow() {
        drawer.j().a(false);
        f().c(true);
        drawer.a(new c_2.d() {
            @Override
            public boolean a(View view) {
                DrawerActivity.this.onUpNavigation();
                DrawerActivity.this.onBackPressed();
                return true;
            }
        });


        o.c(findViewById(R.id.title_layout));
    }

    /**
     * Restores the drawer toggle, and the navigation icon then calls drawer.c().
     */
    private void showDrawerIcon() {
        f().c(false);
        drawer.j().a(true);
        drawer.a(new c_2.d() {
            @Override
            public boolean a(View view) {
                drawer.c();
                return true;
            }
        });
        o.b(findViewById(R.id.title_layout));
    }

    @Override
    public void onCompose(com.fsck.k9.a_2 account) {
        com.fsck.k9.activity.a.e.a(this, account);
    }

    /**
     * The placeholder is shown first so no message from the old list stays open. The thread list
     * is back-stacked, so back returns to the previous list.
     */
    @Override
    public void openThread(com.fsck.k9.a_2 account, String subject, long rootId) {
        showMessageViewPlaceHolder();
        LocalSearch search = new LocalSearch();
        search.b(account.r());
        search.a(SearchSpecification.b.THREAD_ID, String.valueOf(rootId), SearchSpecification.a_2.EQUALS);
        replaceMessageList(com.fsck.k9.fragment.b.a(search, true, false), true);
    }

    /**
     * Messages whose folder equals account.g() are passed to com.fsck.k9.activity.a.e.b instead of
     * being shown. Otherwise the placeholder is removed, the list marks the message, the view
     * fragment is replaced, and single-pane mode switches to the message pane.
     */
    @Override
    public void showMessage(MessageReference messageReference) {
        com.fsck.k9.k prefs = com.fsck.k9.k.a(getApplicationContext());
        com.fsck.k9.a_2 account = prefs.a(messageReference.b());
        if (messageReference.c().equals(account.g())) {
            com.fsck.k9.activity.a.e.b(this, messageReference);
        } else {
            messageViewContainer.removeView(emptyMessageView);

            if (messageListFragment != null) {
                messageListFragment.i(messageReference);
            }

            com.fsck.k9.ui.messageview.f messageViewFragment =
                    com.fsck.k9.ui.messageview.f.a(messageReference);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.message_view_container, messageViewFragment);
            this.messageViewFragment = messageViewFragment;
            ft.commit();

            if (displayMode != DisplayMode.SPLIT_VIEW) {
                showMessageView();
            }
        }
    }

    @Override
    public void onForward(MessageReference messageReference, Parcelable cursor) {
        com.fsck.k9.activity.a.e.a(this, messageReference, cursor);
    }

    @Override
    public void onReply(MessageReference messageReference, Parcelable cursor) {
        com.fsck.k9.activity.a.e.b(this, messageReference, false, cursor);

    }

    /**
     * commit returns a back-stack id only when addToBackStack was called and a negative number
     * otherwise, so only the first back-stacked list after a new intent is recorded for
     * onNewIntent to pop.
     */
    private void replaceMessageList(com.fsck.k9.fragment.b fragment, boolean addToBackStack) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.message_list_container, fragment);
        if (addToBackStack)
            ft.addToBackStack(null);

        this.messageListFragment = fragment;

        int transactionId = ft.commit();
        if (transactionId >= 0 && backStackIndex < 0) {
            backStackIndex = transactionId;
        }
    }

    @Override
    public void onEditMessage(MessageReference messageReference) {
        com.fsck.k9.activity.a.e.b(this, messageReference);
    }

    @Override
    public void onForward(MessageReference messageReference) {
        onForward(messageReference, null);
    }

    @Override
    public void onReplyAll(MessageReference messageReference, Parcelable cursor) {
        com.fsck.k9.activity.a.e.b(this, messageReference, true, cursor);

    }

    @Override
    public void onReply(MessageReference messageReference) {
        onReply(messageReference, null);

    }

    @Override
    public void onReplyAll(MessageReference messageReference) {
        onReplyAll(messageReference, null);

    }

    /**
     * Builds a titled search limited to the current search's accounts plus a sender condition, so
     * the current search must be set. The result is back-stacked.
     */
    @Override
    public void showMoreFromSender(String senderAddress) {
        LocalSearch tmpSearch = new LocalSearch(
                "From " + senderAddress);
        tmpSearch.a(search.g());
        tmpSearch.a(SearchSpecification.b.SENDER, senderAddress, SearchSpecification.a_2.CONTAINS);
        replaceMessageList(com.fsck.k9.fragment.b.a(tmpSearch, false, false), true);
    }

    /**
     * With a visible check-mail item, the spinner becomes that item's action view and the toolbar
     * progress bar is hidden. Otherwise any action view is cleared, and the bar is only hidden
     * when progress stops.
     */
    @Override
    public void setCheckMailProgress(boolean enable) {
        if (checkMailMenuItem != null && checkMailMenuItem.isVisible()) {
            progressBar.setVisibility(View.GONE);
            if (enable) {
                checkMailMenuItem.setActionView(actionBarProgressView);
            } else {
                checkMailMenuItem.setActionView(null);
            }
        } else {
            if (checkMailMenuItem != null)
                checkMailMenuItem.setActionView(null);
            if (!enable)
                progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUpNavigation() {
    }

    /**
     * Falls through in order: leave the message view, pop the back stack, finish when the list's
     * A() holds, otherwise open the account list, or the folder list when a single folder is
     * shown.
     */
    @Override
    public void onBackNavigation() {
        FragmentManager fragmentManager = getFragmentManager();
        if (displayMode == DisplayMode.MESSAGE_VIEW) {
            showMessageList();
        } else if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else if (messageListFragment.A()) {
            finish();
        } else if (!singleFolder) {
            openAccountList();
        } else {
            openFolderList();
        }
    }


    @Override
    public void displayMessageSubject(String subject) {
        // Subjects reported while the list pane is visible are ignored, so a late report cannot
        // overwrite the list title.
        if (displayMode == DisplayMode.MESSAGE_VIEW) {
            messageTitleView.setText(subject);
        }
    }

    @Override
    public void setMessageListProgress(int progress) {

    }

    /**
     * Child 0 is the list pane; once the switch back has finished the message fragment is removed
     * so it stops holding the old message.
     */
    @Override
    public void onSwitchComplete(int displayedChild) {
        if (displayedChild == 0) {
            removeMessageView();
        }

    }


    @Override
    public void updateMenuItems() {
        updateMenu(optionsMenu);
    }

    /**
     * With K9.G() set, or with no neighbour message, the view closes to the placeholder (split
     * view) or to the list.
     */
    @Override
    public void showNextMessageOrReturn() {
        if (K9.G() || !moveToAvailableMessage()) {
            if (displayMode == DisplayMode.SPLIT_VIEW) {
                showMessageViewPlaceHolder();
            } else {
                showMessageList();
            }
        }
    }

    @Override
    public void refreshOptionsMenu() {
        invalidateOptionsMenu();
    }

    /**
     * Requires onCreateOptionsMenu to have run, because optionsMenu is read directly.
     */
    @Override
    public void disableDeleteAction() {
        optionsMenu.findItem(R.id.delete).setEnabled(false);
    }

    @Override
    public void onMessageHeaderAvailable(MessageHeader header) {
        messageTitleView.setMessageHeader(header);
    }

    /**
     * The two app-data keys written here are the ones handleIntent reads back from "app_data" for
     * ACTION_SEARCH, so both places must use the same names.
     */
    @Override
    public boolean startSearch(com.fsck.k9.a_2 account, String folderName) {
        if (account != null && folderName != null) {
            Bundle appData = new Bundle();
            appData.putString("com.fsck.k9.search_account", account.r());
            appData.putString("com.fsck.k9.search_folder", folderName);
            startSearch(null, false, appData, false);
        } else {
            startSearch(null, false, null, false);
        }
        return true;
    }

    @Override
    public void setUnreadCount(int unread) {
        updateUnreadBadge(unread);
    }

    @Override
    public void setMessageListTitle(String title) {
        setActionbarTitle(title);
    }

    @Override
    public void setMessageListSubTitle(String subTitle) {
        updateSubtitle(subTitle);
    }


    /**
     * The Runnable's run() is called directly, so both steps run on the UI thread. Because
     * runOnUiThread executes at once on that thread, the restart toast and relaunch follow
     * immediately.
     */
    public static void showDeleteAccountDialog(final com.fsck.k9.a_2 account, final DrawerActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.account_delete_dlg_title)
                .setMessage(activity.getString(R.string.account_delete_dlg_instructions_fmt, account.s()))
                .setPositiveButton(R.string.okay_action,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        BadgeFormatter.a(account, (Context) activity);
                                        activity.uiHandler.restartApp();
                                    }
                                }.run();
                            }
                        })
                .setNegativeButton(R.string.cancel_action, null)
                .show();
    }

    /**
     * The controller's f() call runs before the restart is triggered; the recreating toast is
     * shown after that.
     */
    public static void showRecreateAccountDialog(final com.fsck.k9.a_2 account, final DrawerActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.account_recreate_dlg_title)
                .setMessage(activity.getString(R.string.account_recreate_dlg_instructions_fmt, account.s()))
                .setPositiveButton(R.string.okay_action,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        com.fsck.k9.c.b.a(activity).f(account, null);
                                        activity.uiHandler.restartApp();
                                    }
                                }.run();
                                String msg = activity
                                        .getString(R.string.recreating_account, account.s());
                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            }
                        })
                .setNegativeButton(R.string.cancel_action, null)
                .show();
    }


    /**
     * Same structure as the recreate dialog, but it calls the controller's e() and shows the
     * clearing message.
     */
    public static void showClearDialog(final com.fsck.k9.a_2 account, final DrawerActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.account_clear_dlg_title)
                .setMessage(activity.getString(R.string.account_clear_dlg_instructions_fmt, account.s()))
                .setPositiveButton(R.string.okay_action,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        com.fsck.k9.c.b.a(activity).e(account, null);
                                        activity.uiHandler.restartApp();
                                    }
                                }.run();
                                String msg = activity.getString(R.string.clearing_account, account.s());
                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            }
                        })
                .setNegativeButton(R.string.cancel_action, null)
                .show();
    }

    /**
     * Proceeds for a different account, or for the same account while the unified inbox is shown,
     * which lets the user leave that view. An unavailable account sends the user to the account
     * list. A null or unchanged account only shows a toast.
     */
    private void switchAccount(com.fsck.k9.a_2 acc) {
        if (acc != null && (!acc.equals(this.account) || isIntegratedInbox())) {
            this.account = acc;
            if (!this.account.b(this)) {
                Log.i("k9", "account unavaliabale, not showing folder-list but account-list");
                Accounts.a(this);
                finish();
            }
            else {
                if (folderAdapter == null) {
                    ensureFolderAdapter();
                }
                // Registers the listener for the new account and requests folders both through the
                // handler and directly, then loads that account's default search through
                // onNewIntent.
                uiHandler.refreshFolderList();
                com.fsck.k9.c.b.a(getApplication()).a(this, this.account, folderAdapter.messagingListener);
                refreshFolders(false);
                com.fsck.k9.c.b.a(getApplication()).f(this.account);
                search = Accounts.a(this.account);
                onNewIntent(createMessageListIntent(context, search, false, false, true));
            }

        }
        else
            Toast.makeText(this, "Account loading error ", Toast.LENGTH_SHORT).show();

    }
    /**
     * The adapter is refreshed before the controller call; later changes reach the list through
     * the messaging listener.
     */
    private void emptyTrash(com.fsck.k9.a_2 account) {
        uiHandler.notifyFolderChanged();
        com.fsck.k9.c.b.a(getApplication()).c(account, null);
    }

    /**
     * Results return asynchronously through folderAdapter.messagingListener, so the adapter must
     * exist before this is called.
     */
    private void refreshFolders(boolean showProgress) {
        com.fsck.k9.c.b.a(getApplication()).a(account, showProgress, folderAdapter.messagingListener);
    }

    private void clearPending(com.fsck.k9.a_2 account) {
        com.fsck.k9.c.b.a(getApplication()).a(account);
    }

    private void recreateAccount(com.fsck.k9.a_2 account) {
        showRecreateAccountDialog(account, this);
    }

    private void clearAccount(com.fsck.k9.a_2 account) {
        showClearDialog(account, this);
    }

    private void openAccountSettings(com.fsck.k9.a_2 account) {
        AccountSettings.a(this, account);
    }

    /**
     * Opens MessageList limited to this account and folder; used for home-screen shortcuts in
     * applyIntent.
     */
    private void searchFolder(String folder) {
        LocalSearch search = new LocalSearch(folder);
        search.b(account.r());
        search.c(folder);
        MessageList.a(this, search, false, false);
    }

    private void openNotificationSettings(com.fsck.k9.a_2 account) {
        AccountSettings.b(this, account);
    }

    public void deleteAccount(com.fsck.k9.a_2 account) {
        showDeleteAccountDialog(account, this);
    }

    protected void finishToAccountList() {
        Accounts.a(this);
        finish();
    }

    private void openAccountList() {
        Accounts.a(this);
        finish();
    }
    private void openFolderList() {
        FolderList.a(this, account);
        finish();
    }

    private void openPreferences() {Prefs.a(this);}

    /**
     * Any failure to start the chooser, such as no matching activity, ends in a short error toast.
     */
    private void shareApp() {
        try {
            // Send message share intent to show application chooser
            Intent msg = new Intent();
            msg.setAction(Intent.ACTION_SEND);
            msg.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.app_google_play_link));
            msg.setType("text/plain");
            startActivity(Intent.createChooser(msg, getString(R.string.send_alternate_action) + " " + getString(R.string.app_name)));
        }
        catch (Exception e) {
            Toast.makeText(this, R.string.error_activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs a toolbar. The compose button is tinted with the first colour from n.a and wired only
     * once. The title layout opens the filter popup, and the toolbar views are cached for the
     * title, subtitle, badge and progress code.
     */
    private void setupActionBar() {
        if (toolbar != null) {
            final ActionBar actionBar = f();
            actionBar.b(false);
            actionBar.d(false);
            actionBar.a(false);
            final int[] colors = n.a(this, null, null, actionBar);
            final int color = colors[0];

            if (floatingButton == null)
            {
                floatingButton = ((FloatingActionButton) findViewById(R.id.floatAction));
                floatingButton.setBackgroundTintList(ColorStateList.valueOf(color));
                floatingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCompose(account);
                    }
                });
            }

            actionbarMessageList = toolbar.findViewById(R.id.actionbar_message_list);
            actionbarMessageView = toolbar.findViewById(R.id.actionbar_message_view);
            messageTitleView =
                    (MessageTitleView) toolbar.findViewById(R.id.message_title_view);
            actionbarTitle = (TextView) toolbar.findViewById(R.id.actionbar_title_first);
            toolbar.findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFolderPopup(view);
                }
            });
            subtitleView = (TextView) toolbar.findViewById(R.id.actionbar_title_sub);
            unreadCountView = (TextView) toolbar.findViewById(R.id.actionbar_unread_count);
            progressBar = (ProgressBar) toolbar.findViewById(R.id.actionbar_progress);
            progressBar.setVisibility(View.GONE);
            actionBarProgressView = createProgressActionView();
        }
    }

    /**
     * Runs after handleIntent. An "account" extra replaces the current account; without one the
     * previous account stays. If no account is resolved the activity finishes. A shortcut whose
     * N() folder is not "-NONE-" opens that folder and finishes.
     */
    public void applyIntent(Intent intent) {
        setIntent(intent);

        String accountUuid = intent.getStringExtra("account");
        if (accountUuid != null)
            account = com.fsck.k9.k.a(this).a(accountUuid);
        if (account == null) {
            finish();
        }
        else if (intent.getBooleanExtra("fromShortcut", false) && !"-NONE-".equals(account.N())) {
            searchFolder(account.N());
            finish();
        }
        else {
            ensureFolderAdapter();
        }

    }

    /**
     * The unified inbox uses BadgeFormatter.a() in place of the given count. Zero hides the badge.
     * A non-zero count is only shown while no filter is active; otherwise the visibility set by
     * the popup stays.
     */
    public void updateUnreadBadge(int unread) {
       if (isIntegratedInbox())
           unread = BadgeFormatter.a();
        if (unread == 0) {
            unreadCountView.setVisibility(View.GONE);
        }
        else {
            if (filterSelected == 0) {
                unreadCountView.setVisibility(View.VISIBLE);
                unreadCountView.setText(BadgeFormatter.b(unread));
            }
        }

    }
    /**
     * The title argument is not used; the subtitle is driven only by the active filter, with the
     * same "- " removal as the popup rows.
     */
    public void updateSubtitle(String title) {
        if (filterSelected == 0) {
            subtitleView.setText("");
            subtitleView.setVisibility(View.GONE);
       }
        else {
            subtitleView.setText(getString(filterLabels[filterSelected]).replace("- ", ""));
            subtitleView.setVisibility(View.VISIBLE);
        }

    }

    public void setActionbarTitle(String title) {
        actionbarTitle.setText(title);

    }
    /**
     * Turns the intent into search, messageReference and folderName. Order: view URI, home-screen
     * shortcut, search query, then a passed search, followed by the message_reference extra and a
     * default search. Returns false after leaving for the account list when the single account is
     * unavailable.
     */
    private boolean handleIntent(Intent intent, List<com.fsck.k9.a_2> accounts) {
        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null) {
            // The path needs at least three segments (account number, folder, message uid), for
            // example /3/INBOX/42. The account whose O() value prints as "3" is matched.
            List<String> segmentList = intent.getData().getPathSegments();
            String accountId = segmentList.get(0);
            com.fsck.k9.k preferences = com.fsck.k9.k.a(this);
            for (final com.fsck.k9.a_2 account : preferences.c()) {
                if (String.valueOf(account.O()).equals(accountId)) {
                    String folderName = segmentList.get(1);
                    String messageUid = segmentList.get(2);
                    messageReference = new MessageReference(account.r(), folderName, messageUid, null);
                    break;
                }
            }
        } else if ("shortcut".equals(action)) {
            // Handle tapping on the home screen shortcut.
            String specialFolder = intent.getStringExtra("special_folder");
            if ("unified_inbox".equals(specialFolder)) {
                search = com.fsck.k9.search.a_2.b(this).c();
            } else if ("all_messages".equals(specialFolder)) {
                search = com.fsck.k9.search.a_2.a(this).c();
            }
        } else if (intent.getStringExtra("query") != null) {
            // Search results match the query in sender, subject or contents. noThreading is set so
            // the results are listed flat.
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                String query = intent.getStringExtra("query").trim();

                // build a LocalSearch for the search result
                search = new LocalSearch(getString(R.string.search_results));
                search.a(true);
                noThreading = true;

                SearchSpecification.SearchCondition conditionSender = new SearchSpecification.SearchCondition(
                        SearchSpecification.b.SENDER, SearchSpecification.a_2.CONTAINS, query);
                SearchSpecification.SearchCondition conditionSubject = new SearchSpecification.SearchCondition(
                        SearchSpecification.b.SUBJECT, SearchSpecification.a_2.CONTAINS, query);
                SearchSpecification.SearchCondition conditionContents = new SearchSpecification.SearchCondition(
                        SearchSpecification.b.MESSAGE_CONTENTS, SearchSpecification.a_2.CONTAINS, query);
                search.b(conditionSender);
                search.b(conditionSubject);
                search.b(conditionContents);

                Bundle appData = intent.getBundleExtra("app_data");


                // App data limits the search to the given account and, when present, the folder.
                // Without app data "allAccounts" is used.
                if (appData != null) {
                    search.b(appData.getString("com.fsck.k9.search_account"));

                    if (appData.getString("com.fsck.k9.search_folder") != null) {
                        search.c(appData.getString("com.fsck.k9.search_folder"));
                    }
                } else {
                    search.b("allAccounts");
                }


            }
        } else {
            // regular LocalSearch object was passed
            search = intent.getParcelableExtra("search");
            noThreading = intent.getBooleanExtra("no_threading", false);
        }

        if (messageReference == null) {
            messageReference = intent.getParcelableExtra("message_reference");
        }


        // A message reference overrides any search: the list is limited to that message's account
        // and folder so the message can be shown in context.
        if (messageReference != null) {
            search = new LocalSearch();
            search.b(messageReference.b());
            search.c(messageReference.c());
        }

        com.fsck.k9.k preferences = com.fsck.k9.k.a(getApplicationContext());

        // Without a search, the unified inbox is used when there is no account extra, more than
        // one account, K9.v() is set and K9.L() is not. Otherwise a folder search is built, using
        // the account's e() folder when no folder extra is given.
        if (search == null) {
            String accountUuid = intent.getStringExtra("account");
            if (accountUuid == null
                    && accounts != null && accounts.size() > 1
                    && K9.v()
                    && !K9.L()) {
                search = com.fsck.k9.search.a_2.b(this).c();
            } else {
                String folderName = intent.getStringExtra("folder");
                search = new LocalSearch(folderName);

                search.b((accountUuid == null) ? this.account.r() : accountUuid);
                if (folderName != null) {
                    search.c(folderName);
                } else {
                    com.fsck.k9.a_2 actAccount = preferences.a(accountUuid);

                    String currentFolder = actAccount != null ? actAccount.e() : this.account.e();
                    search.c(currentFolder);

                }
            }
        }

        // When h() holds the search spans every account, so it counts as single-account only if
        // exactly one account exists. A single folder needs a single account and exactly one
        // folder in b().
        String[] accountUuids = search.g();
        if (search.h()) {
            List<com.fsck.k9.a_2> allAccounts;
            allAccounts = preferences.b();
            singleAccount = allAccounts.size() == 1;
            if (singleAccount) {
                this.account = allAccounts.get(0);
            }
        } else {
            singleAccount = accountUuids.length == 1;
            if (singleAccount) {
                this.account = preferences.a(accountUuids[0]);
            }
        }
        singleFolder = singleAccount && search.b().size() == 1;
        if (singleAccount && (this.account == null || !this.account.b(this))) {
            Log.e("DebugTrace", "trace not Account " + account + " " + new Exception().getStackTrace()[0].toString());
            Log.i("k9", "not opening MessageList of unavailable account");
            finishToAccountList();
        } else {
            if (singleFolder) {
                this.folderName = search.b().get(0);
                // subtitleView must already exist here, which is why onCreate calls setupActionBar
                // before handleIntent.
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    private void onSetupComplete() {}

    /**
     * Item 0 starts the import flow; item 1 exports every account together with the global
     * settings.
     */
    public void onActionImportExport(View view) {
        final CharSequence [] items = {getString(R.string.settings_import), getString(R.string.settings_export_all)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.import_export_action)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        switch (pos) {
                            case 0:
                                importAccounts();
                                break;
                            case 1:
                                exportSettings(true, null);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    private void importAccounts() {
        Accounts.a(this, false);
    }


    /**
     * A null set, as used for full export, means every account; a single account gives a
     * one-element set of its uuid.
     */
    public void exportSettings(boolean includeGlobals, com.fsck.k9.a_2 singleAccount) {
        Set<String> accountUuids = null;
        if (singleAccount != null) {
            accountUuids = new HashSet<String>();
            accountUuids.add(singleAccount.r());
        }

        ExportSettingsTask exportSettingsTask = new ExportSettingsTask(this, includeGlobals, accountUuids);
        exportSettingsTask.execute(new Void[0]);
    }

    /**
     * doInBackground forwards to exportInBackground on the worker thread, and onPostExecute
     * forwards to showExportResult on the UI thread. The exported file path stays in exportedFile
     * between the two.
     */
    public class ExportSettingsTask extends com.fsck.k9.activity.misc.b {
        private String exportedFile;
        private boolean includeGlobals;
        private Set<String> accountUuids;

        public ExportSettingsTask(Activity activity, boolean includeGlobals, Set<String> accountUuids) {
            super(activity);
            this.includeGlobals = includeGlobals;
            this.accountUuids = accountUuids;
        }

        @Override
        protected void c_() {
            String title = c.getString(R.string.settings_export_dialog_title);
            String message = c.getString(R.string.settings_exporting);

            d = ProgressDialog.show(b_3, title, message, true);
        }

        /**
         * Only the preferences.g exception is caught and reported as false; any other exception is
         * not handled here.
         */
        protected Boolean exportInBackground(Void... params) {
            try {
                exportedFile = com.fsck.k9.preferences.f.a(c, includeGlobals, accountUuids);
            } catch (com.fsck.k9.preferences.g e) {
                Log.w("k9", "Exception during export", e);
                return false;
            }
            return true;
        }

        /**
         * A successful result names the exported file in the message; a failure shows the generic
         * failure text.
         */
        protected void showExportResult(Boolean success) {
            b();

            String title;
            String message;

            if (success) {
                title = DrawerActivity.this.getString(R.string.settings_export_success_header);
                message = DrawerActivity.this.getString(R.string.settings_export_success, exportedFile);
            } else {
                title = DrawerActivity.this.getString(R.string.settings_export_failed_header);
                message = DrawerActivity.this.getString(R.string.settings_export_failure);
            }

            new AlertDialog.Builder(DrawerActivity.this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return exportInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showExportResult((Boolean) result);
        }
    }

    /**
     * Per-row cache of child views stored as the row's tag. folderId is only set when the holder
     * is first made, so a recycled row keeps the id of the folder it was created for.
     */
    static class FolderViewHolder {
        public TextView nameView;
        public TextView statusView;
        public TextView newCountView;
        public TextView flaggedCountView;
        public View newCountIcon;
        public View flaggedCountIcon;
        public View newCountWrapper;
        public View flaggedCountWrapper;
        public RelativeLayout activeIcons;
        public String folderId;
        public View chip;
        public LinearLayout layout;
    }

    /**
     * folders is the master list. visibleFolders is what the adapter reports: a view over folders,
     * folders itself, or a filtered copy. Lookups by id, counts and items all go through
     * visibleFolders, so a folder hidden by the filter cannot be found.
     */
    class FolderListAdapter extends BaseAdapter implements Filterable {
        private List<com.fsck.k9.activity.e> folders =
                new ArrayList<com.fsck.k9.activity.e>();
        /**
         * A live read-only view over folders, so in-place changes to folders show up without
         * reassignment.
         */
        private List<com.fsck.k9.activity.e> visibleFolders = Collections.unmodifiableList(folders);
        private Filter folderFilter = new FolderFilter();
        private com.fsck.k9.activity.a_2 messagingListener = new com.fsck.k9.activity.a_2() {

            // Reloads one folder's item from local storage and resets its flagged count to -1 so
            // the next bind counts again. Unavailable accounts and null arguments are skipped, and
            // any exception is logged. a() is called on the local folder in finally whenever it
            // was obtained.
            private void refreshFolder(com.fsck.k9.a_2 account, String folderName) {
                com.fsck.k9.g.j localFolder = null;
                if (account != null && folderName != null) {
                    try {
                        if (!account.b(DrawerActivity.this)) {
                            Log.i("k9", "not refreshing folder of unavailable account");
                            return;
                        }
                        localFolder = account.ab().c(folderName);
                        com.fsck.k9.activity.e folderInfo = FolderListAdapter.this.findFolderItem(folderName);
                        if (folderInfo != null) {
                            folderInfo.a(DrawerActivity.this.context, localFolder, DrawerActivity.this.account, -1);
                            folderInfo.e = -1;
                            uiHandler.notifyFolderChanged();
                        }

                    } catch (Exception e) {
                        Log.e("k9", "Exception while populating folder", e);
                    } finally {
                        if (localFolder != null) {
                            localFolder.a();
                        }
                    }
                }
            }

            @Override
            public void a() {
                uiHandler.refreshFolderList();
                uiHandler.notifyFolderChanged();
            }

            // The spinner is only turned on for the current account; other accounts still reach
            // the base listener.
            @Override
            public void a(com.fsck.k9.a_2 account) {
                if (account.equals(DrawerActivity.this.account)) {
                    uiHandler.setRefreshing(true);
                }
                super.a(account);
            }

            @Override
            public void a(com.fsck.k9.a_2 account, long progress, long todo) {
                if (account.equals(DrawerActivity.this.account)) {
                    uiHandler.showAccountSizeChanged(progress, todo);
                }
            }

            @Override
            public void a(com.fsck.k9.a_2 account, String folder) {
                if (account.equals(DrawerActivity.this.account)) {
                    uiHandler.setRefreshing(false);
                }
                super.a(account, folder);
            }

            // Reloads the folder, then triggers a full folder list refresh through a(), for the
            // current account only. The drawer is rebuilt for every account so that their badges
            // stay correct.
            @Override
            public void a(com.fsck.k9.a_2 account, String folder, int number) {
                if (account.equals(DrawerActivity.this.account)) {
                    refreshFolder(account, folder);
                    a();
                }
                uiHandler.updateDrawer();
            }

            @Override
            public void a(com.fsck.k9.a_2 account, String folder, int number, int ofTotal) {
                super.a(account, folder, number, ofTotal);
                if (account.equals(DrawerActivity.this.account)) {
                    uiHandler.setRefreshing(false);
                    uiHandler.setFolderLoading(folder, false);
                    refreshFolder(account, folder);
                }
                uiHandler.updateDrawer();
            }

            @Override
            public void a(com.fsck.k9.a_2 account, String folderName, com.fsck.k9.f.o message) {
                b(account, folderName, message);
            }

            // After the base class handles the failure, the current account's folder stops loading
            // and its last-checked time c is reset to 0, so its row shows no time.
            @Override
            public void a(com.fsck.k9.a_2 account, String folder, String message) {
                super.a(account, folder, message);
                if (account.equals(DrawerActivity.this.account)) {
                    uiHandler.setRefreshing(false);
                    uiHandler.setFolderLoading(folder, false);
                    com.fsck.k9.activity.e folderInfo = FolderListAdapter.this.findFolderItem(folder);
                    if (folderInfo != null) {
                        folderInfo.c = 0L;
                    }
                    uiHandler.notifyFolderChanged();
                }
            }

            // Stores the mode as the folder's j flag, which bindFolderView uses to choose the push
            // variant of the status text.
            @Override
            public void a(com.fsck.k9.a_2 account, String folderName, boolean mode) {
                if (account.equals(DrawerActivity.this.account)) {
                    com.fsck.k9.activity.e folderInfo = FolderListAdapter.this.findFolderItem(folderName);
                    if (folderInfo != null) {
                        folderInfo.j = mode;
                        uiHandler.notifyFolderChanged();
                    }
                }
            }

            // Builds the folder list for the current account. It skips folders that fail
            // ThemeStore.a, filters by display class, reuses an existing item where possible, and
            // puts q() folders first sorted by FolderSortComparator on the account's e() value.
            // The rest follow in natural order.
            @Override
            public void a(final com.fsck.k9.a_2 account, List<com.fsck.k9.g.j> folders) {
                if (account.equals(DrawerActivity.this.account)) {
                    List<com.fsck.k9.activity.e> newFolders = new LinkedList<com.fsck.k9.activity.e>();
                    List<com.fsck.k9.activity.e> topFolders = new LinkedList<com.fsck.k9.activity.e>();
                    com.fsck.k9.a_2.c aDisplayMode = account.P();
                    for (com.fsck.k9.g.j folder : folders) {
                        if (!ThemeStore.a(folder.i())) {
                            continue;
                        }
                        com.fsck.k9.f.m.a_2 fDisplayClass = folder.n();
                        // Account class FIRST_CLASS keeps only first-class folders,
                        // FIRST_AND_SECOND_CLASS also keeps second-class ones, and
                        // NOT_SECOND_CLASS drops only second-class folders. Any other class keeps
                        // every folder.
                        if (aDisplayMode == com.fsck.k9.a_2.c.FIRST_CLASS) {
                            // Only show 1st class folders

                            if (fDisplayClass != com.fsck.k9.f.m.a_2.FIRST_CLASS) {
                                continue;
                            }
                        } else if (aDisplayMode == com.fsck.k9.a_2.c.FIRST_AND_SECOND_CLASS) {
                            // Only show 1st and 2nd class folders

                            if (fDisplayClass != com.fsck.k9.f.m.a_2.FIRST_CLASS && fDisplayClass != com.fsck.k9.f.m.a_2.SECOND_CLASS) {
                                continue;
                            }

                        } else if (aDisplayMode == com.fsck.k9.a_2.c.NOT_SECOND_CLASS) {
                            // Show everything but 2nd class folders

                            if (fDisplayClass == com.fsck.k9.f.m.a_2.SECOND_CLASS) {
                                continue;
                            }
                        }

                        com.fsck.k9.activity.e folderItem = null;
                        // Reusing the existing item keeps its state, such as the loading flag,
                        // across a refresh instead of losing it with a new object.
                        int index = FolderListAdapter.this.indexOfFolder(folder.i());
                        if (index >= 0) {
                            folderItem = (com.fsck.k9.activity.e) FolderListAdapter.this.getItem(index);
                        }
                        if (folderItem == null) {
                            folderItem = new com.fsck.k9.activity.e(DrawerActivity.this.context, folder, DrawerActivity.this.account, -1);
                        } else {
                            folderItem.a(DrawerActivity.this.context, folder, DrawerActivity.this.account, -1);
                        }
                        if (folder.q()) {
                            topFolders.add(folderItem);
                        } else {
                            newFolders.add(folderItem);
                        }
                    }
                    Collections.sort(newFolders);

                    final Comparator<com.fsck.k9.activity.e> priorityFirstComparator = new FolderSortComparator(account.e());
                    Collections.sort(topFolders, priorityFirstComparator);
                    topFolders.addAll(newFolders);
                    uiHandler.updateFolderList(topFolders);
                }
                super.a(account, folders);
            }

            // Only a non-null result for the current account refreshes the folder list and drawer.
            @Override
            public void a(com.fsck.k9.c_2 account, com.fsck.k9.b_2 result) {
                if (account.equals(DrawerActivity.this.account) && result != null) {
                    uiHandler.refreshFolderList();
                    uiHandler.updateDrawer();
                }
            }

            // For the current account the spinner stops, the controller's b() is called with this
            // listener, and the adapter is notified. The drawer is rebuilt in every case.
            @Override
            public void b(com.fsck.k9.a_2 account) {
                if (account.equals(DrawerActivity.this.account)) {
                    uiHandler.setRefreshing(false);
                    com.fsck.k9.c.b
                            .a(getApplication())
                            .b(folderAdapter.messagingListener);

                    uiHandler.notifyFolderChanged();
                }
                super.b(account);
                uiHandler.updateDrawer();
            }

            // Marks the folder as loading and starts the spinner, but only for the current
            // account.
            @Override
            public void b(com.fsck.k9.a_2 account, String folder) {
                super.b(account, folder);
                if (account.equals(DrawerActivity.this.account)) {
                    uiHandler.setRefreshing(true);
                    uiHandler.setFolderLoading(folder, true);
                    uiHandler.notifyFolderChanged();
                }
            }

            // Reloads the account's h() folder; d() and f() below reload the f() folder instead.
            @Override
            public void c(com.fsck.k9.a_2 account) {
                if (account.equals(DrawerActivity.this.account)) {
                    refreshFolder(account, DrawerActivity.this.account.h());
                }
            }

            @Override
            public void d(com.fsck.k9.a_2 account) {
                super.d(account);
                if (account.equals(DrawerActivity.this.account)) {
                    refreshFolder(account, DrawerActivity.this.account.f());
                }
            }

            @Override
            public void e(com.fsck.k9.a_2 account) {
                super.e(account);
                if (account.equals(DrawerActivity.this.account)) {
                    uiHandler.notifyFolderChanged();
                }
            }

            @Override
            public void f(com.fsck.k9.a_2 account) {
                super.f(account);
                if (account.equals(DrawerActivity.this.account)) {
                    refreshFolder(account, DrawerActivity.this.account.f());
                }
            }
        };


        /**
         * The title combines the account's s() value and the folder name. The search matches
         * flagged messages in this folder and account, and tapping the count opens it.
         */
        private View.OnClickListener flaggedSearchListener(com.fsck.k9.a_2 account,
                                                           com.fsck.k9.activity.e folder) {
            String title = getString(R.string.search_title,
                    getString(R.string.message_list_title, account.s(), folder.b),
                    getString(R.string.flagged_modifier));
            LocalSearch tmpSearch = new LocalSearch(title);

            tmpSearch.a(SearchSpecification.b.FLAGGED, "1", SearchSpecification.a_2.EQUALS);
            tmpSearch.c(folder.a);
            tmpSearch.b(account.r());
            return new SearchClickListener(tmpSearch);
        }

        /**
         * Same as the flagged listener, but matches messages that are not marked read.
         */
        private View.OnClickListener unreadSearchListener(com.fsck.k9.a_2 account,
                                                          com.fsck.k9.activity.e folder) {
            String title = getString(R.string.search_title,
                    getString(R.string.message_list_title, account.s(), folder.b),
                    getString(R.string.unread_modifier));
            LocalSearch tmpSearch = new LocalSearch(title);
            tmpSearch.a(SearchSpecification.b.READ, "1", SearchSpecification.a_2.NOT_EQUALS);
            tmpSearch.c(folder.a);
            tmpSearch.b(account.r());
            return new SearchClickListener(tmpSearch);
        }

        /**
         * Builds a probe item holding only the id and relies on indexOf, which compares list
         * elements by equals. The index is into visibleFolders, so filtered-out folders give -1.
         */
        public int indexOfFolder(String folderServerId) {
            com.fsck.k9.activity.e fi = new com.fsck.k9.activity.e();
            fi.a = folderServerId;
            return visibleFolders.indexOf(fi);
        }


        /**
         * Status text precedence: loading first, then the folder's own message g, then the
         * last-checked time c. A check older than a week shows an absolute date; a newer one shows
         * a relative span at minute resolution. Counts of -1 are computed lazily and stored on the
         * item.
         */
        public View bindFolderView(final int position, View convertView, ViewGroup parent) {
            final com.fsck.k9.activity.e folder = (com.fsck.k9.activity.e) getItem(position);
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                view = layoutInflater.inflate(R.layout.folder_list_item_drawer, parent, false);
            }

            FolderViewHolder holder = (FolderViewHolder) view.getTag();

            if (holder == null) {
                holder = new FolderViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.folder_name);
                holder.newCountView = (TextView) view.findViewById(R.id.new_message_count);
                holder.flaggedCountView = (TextView) view.findViewById(R.id.flagged_message_count);
                holder.newCountWrapper = view.findViewById(R.id.new_message_count_wrapper);
                holder.flaggedCountWrapper = view.findViewById(R.id.flagged_message_count_wrapper);
                holder.newCountIcon = view.findViewById(R.id.new_message_count_icon);
                holder.flaggedCountIcon = view.findViewById(R.id.flagged_message_count_icon);
                holder.statusView = (TextView) view.findViewById(R.id.folder_status);
                holder.activeIcons = (RelativeLayout) view.findViewById(R.id.active_icons);
                holder.chip = view.findViewById(R.id.chip);
                holder.layout = (LinearLayout) view.findViewById(R.id.folder_list_item_layout);
                holder.folderId = folder.a;
                view.setTag(holder);
            }

            if (folder != null) {
                String statusText = null;
                if (folder.f) {
                    statusText = getString(R.string.status_loading);
                } else if (folder.g != null) {
                    statusText = folder.g;
                } else if (folder.c != 0L) {
                    long now = System.currentTimeMillis();
                    CharSequence lastChecked;
                    if (Math.abs(now - folder.c) > DateUtils.WEEK_IN_MILLIS) {
                        lastChecked = getString(R.string.preposition_for_date, DateUtils.formatDateTime(
                                DrawerActivity.this.context, folder.c,
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR));
                    } else {
                        lastChecked = DateUtils.getRelativeTimeSpanString(folder.c,
                                now, DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
                    }
                    if (folder.j) {
                        statusText = getString(R.string.last_refresh_time_format_with_push, lastChecked);
                    } else {
                        statusText = getString(R.string.last_refresh_time_format, lastChecked);
                    }

                }
                holder.nameView.setText(folder.b);

                if (statusText != null) {
                    holder.statusView.setText(statusText);
                    holder.statusView.setVisibility(View.VISIBLE);
                } else {
                    holder.statusView.setVisibility(View.GONE);
                }
                // Folder Message count
                if (folder.d == -1) {
                    folder.d = 0;
                    try {
                        folder.d = folder.i.f();
                    } catch (Exception e) {
                        Log.e("k9", "Unable to get unreadMessageCount for "
                                + account.s() + ":" + folder.a);
                    }

                }
                if (folder.d > 0) {
                    holder.newCountView.setText(String.format("%d", folder.d));

                    holder.newCountWrapper.
                            setOnClickListener(unreadSearchListener(DrawerActivity.this.account, folder));

                    holder.newCountWrapper.setVisibility(View.VISIBLE);

                    holder.newCountIcon.setBackgroundDrawable(
                            account.a(false, false, false, false, false).a());

                } else {
                    holder.newCountWrapper.setVisibility(View.GONE);

                }


                // Folder flagged count

                if (folder.e == -1) {
                    folder.e = 0;
                    try {
                        folder.e = folder.i.g();
                    } catch (Exception e) {
                        Log.e("k9", "Unable to get flaggedMessageCount for "
                                + account.s() + ":" + folder.a);
                    }

                }

                // The flagged badge needs both K9.z() and a positive count; otherwise its wrapper
                // is hidden.
                if (!K9.z() || folder.e <= 0) {
                    holder.flaggedCountWrapper.setVisibility(View.GONE);
                } else {
                    holder.flaggedCountView.setText(String.format("%d", folder.e));

                    holder.flaggedCountWrapper.
                            setOnClickListener(flaggedSearchListener(DrawerActivity.this.account, folder));

                    holder.flaggedCountWrapper.setVisibility(View.VISIBLE);

                    holder.flaggedCountIcon.setBackgroundDrawable(
                            account.a(false, false, false, false, true).a());

                }

                holder.activeIcons.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        Context context = getApplication();

                        String toastText = getString(R.string.tap_hint);
                        Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);

                        toast.show();
                    }
                });

                // The chip shows the current account's q() colour. K9.U() lets long names wrap;
                // otherwise they are cut at the start, so the end of a nested path stays visible.
                holder.chip.setBackgroundColor(DrawerActivity.this.account.q());
                fontSizes.a(holder.nameView, fontSizes.c());
                if (K9.U()) {
                    holder.nameView.setEllipsize(null);
                    holder.nameView.setSingleLine(false);
                } else {
                    holder.nameView.setEllipsize(TextUtils.TruncateAt.START);
                    holder.nameView.setSingleLine(true);
                }

                fontSizes.a(holder.statusView, fontSizes.d());

            }

            return view;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        /**
         * Returns null for unknown or filtered-out ids; callers such as setFolderLoading skip the
         * update in that case.
         */
        public com.fsck.k9.activity.e findFolderItem(String folderServerId) {
            int position = indexOfFolder(folderServerId);
            if (position >= 0) {
                com.fsck.k9.activity.e folder = (com.fsck.k9.activity.e) getItem(position);
                if (folder != null) {
                    return folder;
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return visibleFolders.size();
        }

        @Override
        public Filter getFilter() {
            return folderFilter;
        }

        @Override
        public Object getItem(int position) {
            return visibleFolders.get(position);
        }

        /**
         * Uses the hash of the string from i.i() as the id. hasStableIds below tells the list view
         * these ids stay the same for the same folder.
         */
        @Override
        public long getItemId(int position) {
            String fid = visibleFolders.get(position).i.i();
            return fid.hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position <= getCount()) {
                return bindFolderView(position, convertView, parent);
            } else {
                Log.e("k9", "getView with illegal positon=" + position
                        + " called! count is only " + getCount());
                return null;
            }
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Matches folder names against space-separated words ignoring case, keeping a folder if
         * any word occurs in it. For example "in sent" keeps "Inbox" through "in". A null or empty
         * constraint returns a copy of the whole list.
         */
        public class FolderFilter extends Filter {

            private CharSequence lastConstraint;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint is stored but not read anywhere here.
                lastConstraint = constraint;
                FilterResults result = new FilterResults();
                Locale locale = Locale.getDefault();
                if (constraint == null || constraint.length() == 0) {

                    ArrayList<com.fsck.k9.activity.e> tmpFolders =
                            new ArrayList<com.fsck.k9.activity.e>(folders);
                    result.values = tmpFolders;
                    result.count = tmpFolders.size();
                } else {
                    String[] words = constraint.toString().toLowerCase(locale).split(" ");
                    int wordCount = words.length;

                    ArrayList<com.fsck.k9.activity.e> newValues = new ArrayList<com.fsck.k9.activity.e>();
                    for (com.fsck.k9.activity.e value : folders) {
                        if (value.b != null) {
                            String valueText = value.b.toLowerCase(locale);

                            for (int k = 0; k < wordCount; k++) {
                                if (valueText.contains(words[k])) {
                                    newValues.add(value);
                                    break;
                                }
                            }
                        }
                    }
                    result.values = newValues;
                    result.count = newValues.size();
                }

                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and replaces visibleFolders with a read-only view of the
                // result, so later in-place changes to folders are not visible until the next
                // filter or list update.
                visibleFolders = Collections.unmodifiableList((ArrayList<com.fsck.k9.activity.e>) results.values);
                notifyDataSetChanged();
            }

        }

    }

    /**
     * Creates the adapter only when missing, but restores retained state on every call.
     */
    private void ensureFolderAdapter() {
        if (this.folderAdapter == null) {
            this.folderAdapter = new FolderListAdapter();
        }
        restoreFolderAdapterState();
    }

    /** Restore the folder list retained across a configuration change. */
    private void restoreFolderAdapterState() {
        // When the platform hands back a retained object, it is taken as the folder list and
        // becomes both the master and visible lists.
        Object retained = getLastNonConfigurationInstance();
        if (retained != null) {
            folderAdapter.folders = (ArrayList<com.fsck.k9.activity.e>) retained;
            folderAdapter.visibleFolders = Collections.unmodifiableList(folderAdapter.folders);
        }
    }

    /**
     * Can be called before the menu exists; the flag is remembered and reapplied by updateMenu.
     */
    public void setBuyItemVisible(final boolean show) {

        if (optionsMenu != null)
            optionsMenu.findItem(R.id.buy).setVisible(show);
        showBuyItem = show;


    }

    /**
     * Update the drawer with the folders, followed by the settings section and the footer items,
     * and refresh the unread badges of the account profiles.
     */
    private void updateDrawerItems() {
        // Slot layout: an optional 2-slot header (unified inbox and a section label), then one
        // slot per visible folder, then the footer. With 5 folders, a 2-slot header and the buy
        // item, folders fill 2 to 6, Settings is 7, the buy item 8, then theme 9 through global
        // settings 14.
        int inboxPosition = -1;
        com.mikepenz.materialdrawer.d.i integratedFolderItem = null;
        if (folderAdapter.visibleFolders != null && !folderAdapter.visibleFolders.isEmpty()) {
            int headerCount;
            // The account header holds the accounts plus two action entries, so more than 3 items
            // means at least two accounts, which is when the unified inbox header is added.
            if (!K9.L() && accountDrawer.c().size() > 3)
                headerCount = 2;
            else
                headerCount = 0;
            int buyCount;
            if (showBuyItem)
                buyCount = 1;
            else
                buyCount = 0;
            // Seven fixed footer entries: the Settings label, theme, signature, notifications,
            // share, account settings and global settings, plus one when the buy item shows.
            int footerCount = buyCount + 7;
            int extraCount = footerCount + headerCount;
            int count = drawer.g().m_();
            int folderCountCompare = folderAdapter.visibleFolders.size() + extraCount;
            // Walks to whichever is larger, the current drawer length or the new layout. Slots
            // left over from a longer earlier list reach the final else and are passed to
            // drawer.c(i).
            for (int i = 0; i < count || i < folderCountCompare; i++) {
                if (drawer.b(i) instanceof j)
                    continue;
                if (headerCount == 2 && (i == 0 || i == 1)) {
                    if (i == 0) {
                        // The unified inbox entry carries the first visible folder as its tag and
                        // is only created when the slot is empty, so later passes just update its
                        // badge at the end.
                        com.fsck.k9.activity.e folder = folderAdapter.visibleFolders.get(i);
                        integratedFolderItem = (com.mikepenz.materialdrawer.d.i) drawer.b(i);
                        if (integratedFolderItem == null) {
                            integratedFolderItem = new com.mikepenz.materialdrawer.d.i()
                                    .b(R.string.integrated_inbox_title).a((long) i)
                                    .a(R.drawable.ic_all_inbox)
                                    .a(new com.mikepenz.materialdrawer.a.a_2().c(Color.WHITE)
                                            .b(R.color.grey_unread_unified_badge)).a(folder).d(true)
                                    .a(new c_2.a_2() {
                                @Override
                                public boolean a(View view, int position, com.mikepenz.materialdrawer.d.a.a_2 iDrawerItem) {
                                    onNewIntent(createMessageListIntent(DrawerActivity.this,
                                            com.fsck.k9.search.a_2.b(DrawerActivity.this).c(), false, false, true));
                                    selectedDrawerItem = 0;
                                    return true;
                                }
                            });
                            drawer.c(integratedFolderItem);
                        }
                        // Marks slot 0 as selected whenever the current search is the unified
                        // inbox.
                        if (search != null && getString(R.string.integrated_inbox_title).equals(search.e()))
                            selectedDrawerItem = i;
                    }
                    else if (drawer.b(i) == null) {
                        drawer.c((com.mikepenz.materialdrawer.d.a.a_2) new com.mikepenz.materialdrawer.d.l()
                                .a("All labels").a(i));
                    }
                }
                else if (i < folderCountCompare - footerCount) {
                    final com.fsck.k9.activity.e folder = folderAdapter.visibleFolders.get(i - headerCount);
                    com.mikepenz.materialdrawer.d.a.a_2<com.mikepenz.materialdrawer.d.i, com.mikepenz.materialdrawer.d.a_2.b> item = (com.mikepenz.materialdrawer.d.a.a_2) new com.mikepenz.materialdrawer.d.i()
                            .b(folder.b).a((long) i).a(com.fsck.k9.activity.e.a(account, folder.a)).a(folder)
                            .d(true).a(new c_2.a_2() {
                        @Override
                        public boolean a(View view, int position, com.mikepenz.materialdrawer.d.a.a_2 iDrawerItem) {
                            openFolder(folder.a);
                            // The position passed to the listener is converted with minus one
                            // before being stored as the selected slot.
                            selectedDrawerItem = position - 1;
                            return true;
                        }
                    });
                    ((com.mikepenz.materialdrawer.d.i) item).a(new com.mikepenz.materialdrawer.a.a_2().c(Color.WHITE).a(account.q()));
                    if (drawer.b(i) == null)
                        drawer.c(item);
                    else
                        drawer.b(item);
                    // The unread count is read fresh on every rebuild instead of using the cached
                    // value, so the drawer badge can differ from a row bound earlier.
                    try {
                        folder.d = folder.i.f();
                    }
                    catch (Exception e) {
                        Log.e("k9", "Unable to get unreadMessageCount for "
                                + account.s() + ":" + folder.a);
                    }
                    if (folder.d > 0)
                        ((com.mikepenz.materialdrawer.d.i) item).a(new com.mikepenz.materialdrawer.a.e(BadgeFormatter.b(folder.d)));
                    else
                        ((com.mikepenz.materialdrawer.d.i) item).a((String) null);
                    // Records the slot whose name equals the localised inbox name, which is the
                    // default selection below.
                    inboxPosition = getString(R.string.special_mailbox_name_inbox).equals(folder.b) ? i : inboxPosition;
                    if (folderName != null && folderName.equals(folder.a))
                        selectedDrawerItem = i;
                }
                else if (i == folderCountCompare - footerCount) {
                    if (drawer.b(i) == null)
                        drawer.c((com.mikepenz.materialdrawer.d.a.a_2) new com.mikepenz.materialdrawer.d.l().a("Settings").a(i));
                    else
                        drawer.b((com.mikepenz.materialdrawer.d.a.a_2) new com.mikepenz.materialdrawer.d.l().a("Settings").a(i));
                }
                else if (showBuyItem && i == folderCountCompare - (footerCount - 1))
                {
                    com.mikepenz.materialdrawer.d.a.a_2 item = (com.mikepenz.materialdrawer.d.a.a_2) new com.mikepenz.materialdrawer.d.i()
                            .b(R.string.remove_ads).a((long) i).d(false)
                            .a(R.drawable.ic_monetization_on_black_24dp)
                            .a(new c_2.a_2() {
                                @Override
                                public boolean a(View view, int position, com.mikepenz.materialdrawer.d.a.a_2 iDrawerItem) {
                                    Intent browseIntent = new Intent(Intent.ACTION_VIEW).setData(
                                            Uri.parse("https://play.google.com/store/apps/details?id=YOUR_PRO_APP_ID"));
                                    startActivity(browseIntent);
                                    return true;
                                }
                            });
                    if (drawer.b(i) == null)
                        drawer.c(item);
                    else
                        drawer.b(item);
                }
                else if (i == folderCountCompare - (footerCount - (buyCount + 1)))
                {
                    com.mikepenz.materialdrawer.d.a.a_2 item = (com.mikepenz.materialdrawer.d.a.a_2) new com.mikepenz.materialdrawer.d.i()
                            .b(R.string.choose_color_theme).a((long) i)
                            .a(R.drawable.ic_palette_black_24dp).d(false)
                            .a(new c_2.a_2() {
                                @Override
                                public boolean a(View view, int position, com.mikepenz.materialdrawer.d.a.a_2 iDrawerItem) {
                                    showThemePicker();
                                    return false;
                                }
                            });
                    if (drawer.b(i) == null)
                        drawer.c(item);
                    else
                        drawer.b(item);
                }
                else if (i == folderCountCompare - (footerCount - (buyCount + 2)))
                {
                    com.mikepenz.materialdrawer.d.a.a_2 item = (com.mikepenz.materialdrawer.d.a.a_2) new com.mikepenz.materialdrawer.d.i()
                            .b(R.string.account_settings_signature_label).a((long) i)
                            .a(R.drawable.ic_fingerprint_black_24dp).d(false)
                            .a(new c_2.a_2() {
                                @Override
                                public boolean a(View view, int position, com.mikepenz.materialdrawer.d.a.a_2 iDrawerItem) {
                                    AccountSetupComposition.a(DrawerActivity.this, account);
                                    return true;
                                }
                            });

                    if (drawer.b(i) == null)
                        drawer.c(item);
                    else
                        drawer.b(item);
                }
                else if (i == folderCountCompare - (footerCount - (buyCount + 3)))
                {
                    com.mikepenz.materialdrawer.d.a.a_2 item = (com.mikepenz.materialdrawer.d.a.a_2) new com.mikepenz.materialdrawer.d.i()
                            .b(R.string.notifications_title).a((long) i)
                            .a(R.drawable.ic_notifications_black_24dp).d(false)
                            .a(new c_2.a_2() {
                                @Override
                                public boolean a(View view, int position, com.mikepenz.materialdrawer.d.a.a_2 iDrawerItem) {
                                    openNotificationSettings(account);
                                    return false;
                                }
                            });
                    if (drawer.b(i) == null)
                        drawer.c(item);
                    else
                        drawer.b(item);
                }
                else if (i == folderCountCompare - (footerCount - (buyCount + 4)))
                {
                    com.mikepenz.materialdrawer.d.a.a_2 item = (com.mikepenz.materialdrawer.d.a.a_2) new com.mikepenz.materialdrawer.d.i()
                            .b(getString(R.string.send_alternate_action) + " " + getString(R.string.app_name)).a((long) i)
                            .a(R.drawable.ic_share_black_24dp).d(false)
                            .a(new c_2.a_2() {
                                @Override
                                public boolean a(View view, int position, com.mikepenz.materialdrawer.d.a.a_2 iDrawerItem) {
                                    shareApp();
                                    return false;
                                }
                            });
                    if (drawer.b(i) == null)
                        drawer.c(item);
                    else
                        drawer.b(item);
                }
                else if (i == folderCountCompare - (footerCount - (buyCount + 5)))
                {
                    com.mikepenz.materialdrawer.d.a.a_2 item = (com.mikepenz.materialdrawer.d.a.a_2) new com.mikepenz.materialdrawer.d.i()
                            .b(R.string.account_settings_action).a((long) i)
                            .a(R.drawable.ic_settings_black_24dp).d(false)
                            .a(new c_2.a_2() {
                                @Override
                                public boolean a(View view, int position, com.mikepenz.materialdrawer.d.a.a_2 iDrawerItem) {
                                    openAccountSettings(account);
                                    return false;
                                }
                            });
                    if (drawer.b(i) == null)
                        drawer.c(item);
                    else
                        drawer.b(item);
                }
                else if (i == folderCountCompare - (footerCount - (buyCount + 6)))
                {
                    com.mikepenz.materialdrawer.d.a.a_2 item = (com.mikepenz.materialdrawer.d.a.a_2) new com.mikepenz.materialdrawer.d.i()
                            .b(R.string.global_settings_action).a((long) i)
                            .a(R.drawable.ic_settings_black_24dp).d(false)
                            .a(new c_2.a_2() {
                                @Override
                                public boolean a(View view, int position, com.mikepenz.materialdrawer.d.a.a_2 iDrawerItem) {
                                    openPreferences();
                                    return false;
                                }
                            });
                    if (drawer.b(i) == null)
                        drawer.c(item);
                    else
                        drawer.b(item);
                }
                else
                    drawer.c(i);

            }
            // Identifiers equal slot indexes, so selection by identifier picks the slot. The inbox
            // wins while nothing was chosen (-11) or the inbox was already chosen; otherwise the
            // stored choice is reselected.
            if (folderCountCompare > 0) {
                if (inboxPosition > -1 && (selectedDrawerItem == -11 || selectedDrawerItem == inboxPosition)) {
                    drawer.a((long) inboxPosition, false);
                    selectedDrawerItem = inboxPosition;
                } else if (selectedDrawerItem >= 0) {
                    drawer.a((long) selectedDrawerItem, false);
                }
            }
        }

        // Unread count refresh in drawer item
        List<com.mikepenz.materialdrawer.d.a.b> drawerItems = accountDrawer.c();
        com.mikepenz.materialdrawer.d.a.b drawerAccountItem = accountDrawer.d();
        drawerAccountItem.b(BadgeFormatter.a((com.fsck.k9.a_2) ((com.mikepenz.materialdrawer.d.a.a_2) drawerAccountItem).k(), this));
        accountDrawer.a(drawerAccountItem);

        for (int index = 0; index < drawerItems.size(); index++) {
            com.mikepenz.materialdrawer.d.a.b item = drawerItems.get(index);
            if (item.n() != null && !item.n().equals(drawerAccountItem.n())) {
                // The icon's cached bitmap is reused when present. Otherwise it is made from the
                // icon drawable through RoundedQuickContactBadge.a, and k.a draws the count with
                // the grey unread colour.
                Bitmap cachedBitmap = item.o().c();
                try {
                    int unreadCount = ((com.fsck.k9.a_2) ((com.mikepenz.materialdrawer.d.j) item).k()).a(this).b;
                    if (unreadCount > 0) {
                        if (cachedBitmap == null) {
                            Drawable drawable = item.o().b();
                            if (drawable != null)
                                cachedBitmap = k.a(RoundedQuickContactBadge.a(drawable), unreadCount,
                                        android.support.v4.content.a.d.b(getResources(), R.color.grey_unread_unified_badge, null));
                        } else
                            k.a(cachedBitmap, unreadCount,
                                    android.support.v4.content.a.d.b(getResources(), R.color.grey_unread_unified_badge, null));
                        item.b(cachedBitmap);
                        accountDrawer.a(item);
                    } else {
                        item.b(BadgeFormatter.a((com.fsck.k9.a_2) ((com.mikepenz.materialdrawer.d.a.a_2) item).k(), this));
                        accountDrawer.a(item);
                    }
                } catch (com.fsck.k9.f.q me) {
                    Log.e("DebugTrace", "trace " + me.getMessage() + " " + new Exception().getStackTrace()[0].toString());
                }
            }
        }

        // The unified inbox badge shows the total from BadgeFormatter.a(), and the drawer is only
        // updated when that total is above zero.
        if (integratedFolderItem != null) {
            final int unreadInboxes = BadgeFormatter.a();
            if (unreadInboxes > 0) {
                integratedFolderItem.a(new com.mikepenz.materialdrawer.a.e(BadgeFormatter.b(unreadInboxes)));
                drawer.b(integratedFolderItem);
            }
            else
                integratedFolderItem.a((String) null);
        }


    }

    /**
     * Row 0 is the custom colour entry and rows 1 to n are the presets from theme_options, so
     * themes has one extra slot at the front. Picking a row stores the choice and recolours the
     * compose button and the unread badge without recreating the activity.
     */
    private void showThemePicker() {
        final int colorSet = ThemeStore.c();
        final int customColor = ThemeStore.b();
        Resources resources = getResources();
        final TypedArray typedArray = resources.obtainTypedArray(R.array.theme_options);
        int length = typedArray.length();
        final int[][] themes = new int[length + 1][];
        for (int i = 0; i < length; i++) {
            // Preset i is stored at index i+1, leaving index 0 for the custom row, which has no
            // colour array.
            themes[i + 1] = resources.getIntArray(typedArray.getResourceId(i, 0));
        }
        typedArray.recycle();
        final String [] themeNames = resources.getStringArray(R.array.theme_options_names);
        BaseAdapter baseAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return themes.length;
            }

            @Override
            public Object getItem(int i) {
                return themes[i][0];
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(final int i, View view, ViewGroup viewGroup) {
                if (view == null)
                    view = layoutInflater.inflate(R.layout.themes_item, null);
                View v = view.findViewById(R.id.theme_chip);
                if (i == 0) {
                    // The custom row is highlighted when a custom colour is stored, shown by
                    // colorSet 0 together with a non-zero customColor.
                    if (colorSet == 0 && customColor != 0) {
                        view.setBackgroundColor(android.support.v4.content.a_2.c(DrawerActivity.this, R.color.selected_picked_color_background));
                    }
                    else {
                        view.setBackgroundColor(android.support.v4.content.a_2.c(DrawerActivity.this, R.color.white));
                    }
                    v.setBackgroundResource(R.drawable.ic_rainbow2);
                    ((TextView) view.findViewById(R.id.theme_description)).setText(R.string.color_theme_custom);
                }
                else {
                    // A preset row is highlighted when no custom colour is stored and its index is
                    // colorSet plus one; colorSet 2 highlights row 3.
                    if (colorSet >= 0 && customColor == 0 && colorSet + 1 == i) {
                        view.setBackgroundColor(android.support.v4.content.a_2.c(DrawerActivity.this, R.color.selected_picked_color_background));
                    }
                    else
                        view.setBackgroundColor(android.support.v4.content.a_2.c(DrawerActivity.this, R.color.white));
                    v.setBackgroundColor(themes[i][0]);
                    ((TextView) view.findViewById(R.id.theme_description)).setText(themeNames[i - 1]);
                }
                return view;
            }
        };


        final Context context = new android.support.v7.view.d(DrawerActivity.this, R.style.AlertDialogCustom);
        new AlertDialog.Builder(context)
                .setTitle(R.string.settings_theme_label)
                .setAdapter(baseAdapter,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int pos) {
                                // Row 0 opens the colour picker starting at the stored custom
                                // colour; its callback saves the colour with preset 0 and
                                // recolours the button and badge.
                                if (pos == 0) {
                                    com.fsck.k9.activity.c.a_2 colorPickerListener = new com.fsck.k9.activity.c.a_2() {
                                        @Override
                                        public void a(int color) {
                                            ThemeStore.a(DrawerActivity.this, color, 0);
                                            floatingButton.setBackgroundTintList(ColorStateList.valueOf(color));
                                            int badgeColor = n.a(DrawerActivity.this, null, null, null)[2];
                                            Drawable background = unreadCountView.getBackground();
                                            if (background instanceof ShapeDrawable) {
                                                ((ShapeDrawable) background).getPaint().setColor(badgeColor);
                                            } else if (background instanceof GradientDrawable) {
                                                ((GradientDrawable) background).setColor(badgeColor);
                                            } else if (background instanceof ColorDrawable) {
                                                ((ColorDrawable) background).setColor(badgeColor);
                                            }

                                        }
                                    };
                                    com.fsck.k9.activity.c colorPicker = new com.fsck.k9.activity.c(context, colorPickerListener, customColor);
                                    colorPicker.show();
                                }
                                else {
                                    // Stores preset pos-1, so row 3 saves preset 2. The button
                                    // takes that preset's first colour, and the badge takes the
                                    // third colour that n.a returns after saving.
                                    ThemeStore.a(DrawerActivity.this, 0, pos - 1);
                                    floatingButton.setBackgroundTintList(ColorStateList.valueOf(themes[pos][0]));
                                    int badgeColor = n.a(DrawerActivity.this, null, null, null)[2];

                                    Drawable background = unreadCountView.getBackground();
                                    // The badge background can be a shape, a gradient or a plain
                                    // colour, and each needs its own setter; any other drawable
                                    // type is left unchanged.
                                    if (background instanceof ShapeDrawable) {
                                        ((ShapeDrawable) background).getPaint().setColor(badgeColor);
                                    } else if (background instanceof GradientDrawable) {
                                        ((GradientDrawable) background).setColor(badgeColor);
                                    } else if (background instanceof ColorDrawable) {
                                        ((ColorDrawable) background).setColor(badgeColor);
                                    }
                                }
                            }
                        }).show();

    }

    @SuppressLint("InflateParams")
    private View createIndeterminateProgress() {
        return getLayoutInflater().inflate(R.layout.actionbar_indeterminate_progress_actionview, null);
    }

    /**
     * The unified view is recognised only by the search's name, so any search given the integrated
     * inbox title is treated the same.
     */
    public boolean isIntegratedInbox() {
        return this.search != null && getString(R.string.integrated_inbox_title).equals(search.e());
    }

    public LocalSearch buildFolderSearch(String folder, com.fsck.k9.a_2 account) {
        LocalSearch search = new LocalSearch(folder);
        search.b(account.r());
        search.c(folder);
        return search;
    }

    /**
     * folderName is set here but reset by onNewIntent; handleIntent sets it again when the rebuilt
     * search covers a single folder.
     */
    public void openFolder(String folder) {
        folderName = folder;
        onNewIntent(createMessageListIntent(context, buildFolderSearch(folder, account), false, false, true));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate so that the inflated views use it.
        com.fsck.k9.activity.g.a(this, K9.d());
        setTheme(themeFor(K9.j()));
        super.onCreate(savedInstanceState);

        interstitialAd = new com.google.android.gms.ads.f(this);
        interstitialAd.a(getResources().getString(R.string.intertestial_publihser_id));
        interstitialAd.a(new com.google.android.gms.ads.c.a_2().a());

        final Intent intent = getIntent();

        // When databases need upgrading, UpgradeDatabases.a takes over and this activity finishes.
        if (UpgradeDatabases.a(this, intent)) {
            finish();
            return;
        }

        final com.fsck.k9.k prefs = com.fsck.k9.k.a(this);
        final List<com.fsck.k9.a_2> realizedAccounts = prefs.b();
        // Uses the default account, falling back to the first account and making it the default
        // through prefs.b. With no account at all the login screen opens and the activity
        // finishes.
        account = prefs.e();

        if (account == null) {
            if (realizedAccounts == null || realizedAccounts.size() == 0) {
                ActivityLoginScreen.a(this);
                finish();
                return;
            }
            account = realizedAccounts.get(0);
            if (account == null) {
                ActivityLoginScreen.a(this);
                finish();
                return;
            }
            prefs.b(account);
        }



        // The split layout has both panes side by side. The single-pane layout uses a ViewSwitcher
        // with slide animations that reports completed switches back to onSwitchComplete.
        if (isSplitView()) {
            setContentView(R.layout.split_message_list);
        } else {
            setContentView(R.layout.message_list);
            viewSwitcher = (ViewSwitcher) findViewById(R.id.container);
            viewSwitcher.setFirstInAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
            viewSwitcher.setFirstOutAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
            viewSwitcher.setSecondInAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
            viewSwitcher.setSecondOutAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
            viewSwitcher.setOnSwitchCompleteListener(this);
        }


        // The banner only loads when R.string.banner_publisher_id holds text; otherwise the banner
        // view is hidden.
        if (!getResources().getString(R.string.banner_publisher_id).equals(""))
            ((AdView) findViewById(R.id.adView)).a(new com.google.android.gms.ads.c.a_2().a());
        else
            ((AdView) findViewById(R.id.adView)).setVisibility(View.GONE);
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {
                super.a();
                if (interstitialAd.a())
                    interstitialAd.b();
            }
        });


        indeterminateProgressView = createIndeterminateProgress();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);

        layoutInflater = getLayoutInflater();
        context = this;
        // The order matters. The account header must exist before the drawer, and setupActionBar
        // must run before handleIntent, which touches subtitleView. findFragments picks up
        // fragments restored by the system before ensureMessageList decides whether to add a new
        // one.
        if (!isFinishing()) {

            setupAccountDrawer(savedInstanceState, realizedAccounts);
            setupDrawer(savedInstanceState);
            setGestureListener(this);
            setupActionBar();

            if (handleIntent(intent, realizedAccounts)) {
                selectAccountItem(realizedAccounts);

                findFragments();
                findMessageContainers();
                applyIntent(intent);
                restoreDisplayMode(savedInstanceState);

                findMessageContainers();
                ensureMessageList();
                restoreView();
                onSetupComplete();
                if (floatingButton != null)
                    floatingButton.setVisibility(View.VISIBLE);

                new com.f.a.a_2(this).a(true).b(3L).a(0L).a();

                final SharedPreferences preferences = ThemeStore.b(this);
                BadgeFormatter.a(this, preferences);

                if (!preferences.getBoolean("item_chk_yukhkg", false)) {
                    BillingManager.a(preferences, false, this);
                }

                // Runs last because the delayed sync reads messageListFragment, which
                // ensureMessageList has just created.
                importAccountsDelayed(savedInstanceState, intent.getStringArrayExtra("EXTRA_IMPORT"), prefs);
            }
        }
    }


    /**
     * Applies displayMode to the panes. Split view restores the highlighted message or shows the
     * placeholder, and the single-pane modes switch the ViewSwitcher.
     */
    private void restoreView() {
        switch (displayMode) {
            case SPLIT_VIEW: {
                messageListWasDisplayed = true;
                if (messageViewFragment == null) {
                    showMessageViewPlaceHolder();
                } else {
                    MessageReference activeMessage = messageViewFragment.p();
                    if (activeMessage != null) {
                        messageListFragment.i(activeMessage);
                    }
                }
                break;
            }
            case MESSAGE_VIEW: {
                showMessageView();
                break;
            }
            case MESSAGE_LIST: {
                showMessageList();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Split view is forced whenever the split layout is used. A saved single-pane mode is reused.
     * Otherwise the message view is chosen if a view fragment or a message reference exists.
     */
    private void restoreDisplayMode(Bundle savedInstanceState) {
        if (isSplitView()) {
            displayMode = DisplayMode.SPLIT_VIEW;
            return;
        }

        if (savedInstanceState != null) {
            DisplayMode savedDisplayMode = (DisplayMode) savedInstanceState.getSerializable(STATE_DISPLAY_MODE);
            if (savedDisplayMode != DisplayMode.SPLIT_VIEW) {
                displayMode = savedDisplayMode;
                return;
            }
        }

        displayMode = (messageViewFragment == null && messageReference == null) ?
                DisplayMode.MESSAGE_LIST : DisplayMode.MESSAGE_VIEW;
    }


    /**
     * Ensure the message list is initialized and ready.
     */
    private void ensureMessageList() {
        // Adds the back-stack listener. A new list fragment is only made when none was found,
        // threaded when K9.aa() holds and noThreading is false. A pending message is opened only
        // alongside a new list.
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);

        boolean hasMessageListFragment = (messageListFragment != null);

        if (!hasMessageListFragment) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            messageListFragment = com.fsck.k9.fragment.b.a(search, false, (K9.aa() && !noThreading));
            ft.add(R.id.message_list_container, messageListFragment);
            ft.commit();
        }

        if (!hasMessageListFragment && messageViewFragment == null &&
                messageReference != null) {
            showMessage(messageReference);
        }
    }

    /**
     * Finds the header profile whose email text equals the current account's a() value and selects
     * it with accountDrawer.a(item, false). With no accounts nothing is selected.
     */
    private void selectAccountItem(final List<com.fsck.k9.a_2> accounts) {
        if (!accounts.isEmpty()) {
            List<com.mikepenz.materialdrawer.d.a.b> drawerItems = accountDrawer.c();
            String accountEmail = account.a();
            for (int i = 0; i < drawerItems.size(); i++) {
                com.mikepenz.materialdrawer.d.a.b drawerItem = drawerItems.get(i);
                com.mikepenz.materialdrawer.a.e itemEmail = drawerItem.n();
                if (itemEmail != null && accountEmail.equals(itemEmail.toString())) {
                    accountDrawer.a(drawerItem, false);
                    return;
                }
            }
        }
    }

    /**
     * Accounts failing ay() get the reduced menu. The move entries are hidden because the order is
     * fixed here. Destructive actions go through their confirmation dialogs.
     */
    public void showAccountContextMenu(View v, final com.fsck.k9.a_2 account, final List<com.fsck.k9.a_2> accounts) {
        final ab popup = new ab(this, v);
        Menu menu = popup.a();
        if (account instanceof com.fsck.k9.a_2 && !account.ay()) {
            getMenuInflater().inflate(R.menu.disabled_accounts_context, menu);
        } else {
            getMenuInflater().inflate(R.menu.accounts_context, menu);
        }
        menu.findItem(R.id.move_up).setVisible(false);
        menu.findItem(R.id.move_down).setVisible(false);
        popup.a(new ab.b() {
                @Override
                public boolean a(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.delete_account:
                            DrawerActivity.this.deleteAccount(account);
                            break;
                        case R.id.account_settings:
                            openAccountSettings(account);
                            break;
                        case R.id.empty_trash:
                            emptyTrash(account);
                            break;
                        case R.id.clear:
                            clearAccount(account);
                            break;
                        case R.id.recreate:
                            recreateAccount(account);
                            break;
                        case R.id.clear_pending:
                            clearPending(account);
                            break;
                        case R.id.export:
                            exportSettings(false, account);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

        popup.b();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics tracking starts here and stops in onStop; the Firebase instance is fetched on
        // every start.
        com.google.analytics.tracking.android.l.a((Context) this).a(this);
        firebaseAnalytics = com.google.firebase.a.a_2.a(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        com.google.analytics.tracking.android.l.a((Context) this).b(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Billing resources are released through BillingManager.a and the helper reference is
        // dropped.
        BillingManager.a(this);
        billingHelper = null;
    }

    @Override
    public void onResume() {
        // An unavailable account sends the user to the account list. Otherwise listeners are
        // registered, folders are reloaded, and the controller's f() is called for the account;
        // onPause undoes the registration.
        super.onResume();
        if ((account != null && !account.b(this))) {
            finishToAccountList();
        }
        else {
            t.a(getApplication()).a(accountChangeListener);
            if (!account.b(this)) {
                Log.i("k9", "account unavaliabale, not showing folder-list but account-list");
                Accounts.a(this);
                finish();
            } else {
                if (this.folderAdapter == null) {
                    ensureFolderAdapter();
                }

                uiHandler.refreshFolderList();
                com.fsck.k9.c.b.a(getApplication()).a(folderAdapter.messagingListener);
                com.fsck.k9.c.b.a(getApplication()).a(this, this.account, folderAdapter.messagingListener);
                refreshFolders(false);
                com.fsck.k9.c.b.a(getApplication()).f(this.account);
                folderAdapter.messagingListener.b(this);
            }
        }



    }

    @Override
    public void onPause() {
        super.onPause();
        // The c(this) call is wrapped so a failure only logs and does not stop the pause.
        t.a(getApplication()).b(accountChangeListener);
        com.fsck.k9.c.b.a(getApplication())
                .c(folderAdapter.messagingListener);
        try {
            folderAdapter.messagingListener
                    .c(this);
        } catch (Exception ex) {
            Log.e("AppTrace", "Error exception :" + ex.getMessage());
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_list_option, menu);

        // The menu is kept so that updateMenu, setBuyItemVisible and disableDeleteAction can
        // change items outside the menu callbacks.
        optionsMenu = menu;

        checkMailMenuItem = optionsMenu.findItem(R.id.check_mail);

        return true;

    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        updateMenu(menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open drawer closes first. A message view reached from the list returns to the list.
        // Anything else uses the default back behaviour.
        if (drawer.e()) {
            drawer.d();
        } else if (displayMode == DisplayMode.MESSAGE_VIEW && messageListWasDisplayed) {
            showMessageList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Pops every back-stacked list added since the last reset, removes both fragments and
        // clears search, the message reference and folderName. The intent then goes through the
        // same steps as onCreate, with no saved state so the mode is recomputed.
        super.onNewIntent(intent);

        if (this.backStackIndex >= 0) {
            getFragmentManager().popBackStackImmediate(this.backStackIndex,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
            this.backStackIndex = -1;
        }
        removeMessageList();
        removeMessageView();

        this.messageReference = null;
        this.search = null;
        folderName = null;
        final List<com.fsck.k9.a_2> accounts = com.fsck.k9.k.a(this).b();

        if (handleIntent(intent, accounts)) {
            selectAccountItem(accounts);
            restoreDisplayMode(null);
            ensureMessageList();
            restoreView();
            applyIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intentSender, int requestCode, Intent fillInIntent,
                                           int flagsMask, int flagsValues, int extraFlags)
            throws IntentSender.SendIntentException {
        super.startIntentSenderForResult(intentSender, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // displayMode is saved as a serializable enum; restoreDisplayMode reads it back.
        outState.putSerializable(STATE_DISPLAY_MODE, displayMode);
        outState.putBoolean("messageListWasDisplayed", messageListWasDisplayed);
        outState.putInt("mFilterSelected", filterSelected);
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The other two values are restored here, after onCreate, so they override the defaults
        // set during creation.
        messageListWasDisplayed = savedInstanceState.getBoolean("messageListWasDisplayed");
        filterSelected = savedInstanceState.getInt("mFilterSelected");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Keys 1 to 4 change the folder display class from first class only up to all folders.
        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
                setAccountDisplayClass(com.fsck.k9.a_2.c.FIRST_CLASS);
                break;
            case KeyEvent.KEYCODE_2:
                setAccountDisplayClass(com.fsck.k9.a_2.c.FIRST_AND_SECOND_CLASS);
                break;
            case KeyEvent.KEYCODE_3:
                setAccountDisplayClass(com.fsck.k9.a_2.c.NOT_SECOND_CLASS);
                break;
            case KeyEvent.KEYCODE_4:
                setAccountDisplayClass(com.fsck.k9.a_2.c.ALL);
                break;
            case KeyEvent.KEYCODE_H:
                Toast.makeText(this, R.string.folder_list_help_key, Toast.LENGTH_LONG).show();
                break;
            case KeyEvent.KEYCODE_Q:
                openAccountList();
                break;
            case KeyEvent.KEYCODE_S:
                openAccountSettings(account);
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Swallow the key up of volume keys that are used for navigation
        if (K9.o() && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            if (K9.d_3) {
                Log.v("k9", "Swallowed key up.");
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // Shortcuts are tried on key-down before any view sees the key; unhandled keys go through
        // normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            handled = handleShortcutKey(event.getKeyCode(), event);
        }
        if (!handled) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * Returns true when the key was used. Volume keys step between messages while a message is
     * visible and K9.n() is set, and scroll the list when K9.o() is set; otherwise they fall
     * through so the volume still changes.
     */
    public boolean handleShortcutKey(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (messageViewFragment != null && displayMode != DisplayMode.MESSAGE_LIST && K9.n()) {
                    showPreviousMessage();
                    return true;
                }
                if (displayMode != DisplayMode.MESSAGE_VIEW && K9.o()) {
                    messageListFragment.n();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (messageViewFragment != null && displayMode != DisplayMode.MESSAGE_LIST && K9.n()) {
                    showNextMessage();
                    return true;
                }
                if (displayMode != DisplayMode.MESSAGE_VIEW && K9.o()) {
                    messageListFragment.o();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_A:
                if (messageViewFragment != null) {
                    messageViewFragment.f();
                }
                return true;
            case KeyEvent.KEYCODE_C:
                messageListFragment.g();
                return true;
            case KeyEvent.KEYCODE_D:
            case KeyEvent.KEYCODE_DEL:
                if (displayMode == DisplayMode.MESSAGE_LIST) {
                    messageListFragment.q();
                    return true;
                }
                if (messageViewFragment != null) {
                    messageViewFragment.b();
                }
                return true;
            case KeyEvent.KEYCODE_F:
                if (messageViewFragment != null) {
                    messageViewFragment.g();
                }
                return true;
            case KeyEvent.KEYCODE_G:
                if (displayMode == DisplayMode.MESSAGE_LIST) {
                    messageListFragment.s();
                    return true;
                }
                if (messageViewFragment != null) {
                    messageViewFragment.h();
                }
                return true;
            case KeyEvent.KEYCODE_H:
                Toast.makeText(this, R.string.message_list_help_key, Toast.LENGTH_LONG).show();
                return true;
            case KeyEvent.KEYCODE_I:
                messageListFragment.p();
                return true;
            case KeyEvent.KEYCODE_J:
            case KeyEvent.KEYCODE_P:
                if (messageViewFragment != null) {
                    showPreviousMessage();
                }
                return true;
            case KeyEvent.KEYCODE_K:
            case KeyEvent.KEYCODE_N:
                if (messageViewFragment != null) {
                    showNextMessage();
                }
                return true;
            case KeyEvent.KEYCODE_M:
                if (displayMode == DisplayMode.MESSAGE_LIST) {
                    messageListFragment.u();
                    return true;
                }
                if (messageViewFragment != null) {
                    messageViewFragment.i();
                }
                return true;
            case KeyEvent.KEYCODE_O:
                messageListFragment.i();
                return true;
            case KeyEvent.KEYCODE_Q:
                if (messageListFragment != null && messageListFragment.H()) {
                    openFolderList();
                }
                return true;
            case KeyEvent.KEYCODE_R:
                if (messageViewFragment != null) {
                    messageViewFragment.e();
                }
                return true;
            case KeyEvent.KEYCODE_S:
                messageListFragment.r();
                return true;
            case KeyEvent.KEYCODE_V:
                if (displayMode == DisplayMode.MESSAGE_LIST) {
                    messageListFragment.v();
                    return true;
                }
                if (messageViewFragment != null) {
                    messageViewFragment.k();
                }
                return true;
            case KeyEvent.KEYCODE_Y:
                if (displayMode == DisplayMode.MESSAGE_LIST) {
                    messageListFragment.w();
                    return true;
                }
                if (messageViewFragment != null) {
                    messageViewFragment.j();
                }
                return true;
            case KeyEvent.KEYCODE_Z:
                if (displayMode == DisplayMode.MESSAGE_LIST) {
                    messageListFragment.t();
                    return true;
                }
                if (messageViewFragment != null) {
                    messageViewFragment.o();
                }
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * The home button follows onBackNavigation. Sort items pass a sort type to the list fragment,
     * and message actions go to the view fragment.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean ret = true;
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onBackNavigation();
                break;
            case R.id.account_settings:
                openAccountSettings(account);
                break;
            case R.id.app_settings:
                openPreferences();
                break;
            case R.id.check_mail:
                messageListFragment.l();
                break;
            case R.id.set_sort_date:
                messageListFragment.a(com.fsck.k9.a_2.h.SORT_DATE);
                break;
            case R.id.set_sort_arrival:
                messageListFragment.a(com.fsck.k9.a_2.h.SORT_ARRIVAL);
                break;
            case R.id.set_sort_subject:
                messageListFragment.a(com.fsck.k9.a_2.h.SORT_SUBJECT);
                break;
            case R.id.set_sort_sender:
                messageListFragment.a(com.fsck.k9.a_2.h.SORT_SENDER);
                break;
            case R.id.set_sort_flag:
                messageListFragment.a(com.fsck.k9.a_2.h.SORT_FLAGGED);
                break;
            case R.id.set_sort_unread:
                messageListFragment.a(com.fsck.k9.a_2.h.SORT_UNREAD);
                break;
            case R.id.set_sort_attach:
                messageListFragment.a(com.fsck.k9.a_2.h.SORT_ATTACHMENT);
                break;
            case R.id.select_all:
                messageListFragment.m();
                break;
            case R.id.compose:
                messageListFragment.g();
                break;
            case R.id.show_folder_list:
                openFolderList();
                break;
            case R.id.mark_all_as_read:
                messageListFragment.L();
                break;
            case R.id.delete:
                messageViewFragment.b();
                break;
            case R.id.reply:
                messageViewFragment.e();
                break;
            case R.id.reply_all:
                messageViewFragment.f();
                break;
            case R.id.forward:
                messageViewFragment.g();
                break;
            case R.id.archive:
            case R.id.refile_archive:
                messageViewFragment.k();
                break;
            case R.id.move:
            case R.id.refile_move:
                messageViewFragment.i();
                break;
            case R.id.copy:
            case R.id.refile_copy:
                messageViewFragment.j();
                break;
            case R.id.spam:
            case R.id.refile_spam:
                messageViewFragment.l();
                break;
            case R.id.share:
                messageViewFragment.n();
                break;
            case R.id.toggle_unread:
                messageViewFragment.o();
                break;
            case R.id.toggle_message_view_theme:
                toggleMessageViewTheme();
                break;
            case R.id.show_headers:
            case R.id.hide_headers:
                messageViewFragment.c();
                invalidateOptionsMenu();
                break;
            case R.id.select_text:
                messageViewFragment.m();
                break;
            case R.id.search:
                messageListFragment.F();
                break;
            case R.id.search_remote:
                messageListFragment.C();
                break;
            case R.id.next_message:
                showNextMessage();
                break;
            case R.id.previous_message:
                showPreviousMessage();
                break;

            default:
                // Outside a single folder, only the buy item opens the store page; every id not
                // listed above is reported as not handled, so a submenu parent opens its submenu.
                if (!singleFolder) {
                    if (itemId == R.id.buy) startActivity(new Intent(Intent.ACTION_VIEW).setData(
                            Uri.parse("https://play.google.com/store/apps/details?id=YOUR_PRO_APP_ID")));
                    ret = false;
                    break;
                }

                // Items that only apply to a single folder
                switch (itemId) {
                    case R.id.folder_settings:
                        if (folderName != null) {
                            FolderSettings.a(this, account, folderName);
                        }
                        break;
                    case R.id.send_messages:
                        messageListFragment.k();
                        break;
                    case R.id.expunge:
                        messageListFragment.j();
                        break;
                    case R.id.buy:
                        startActivity(new Intent(Intent.ACTION_VIEW).setData(
                                Uri.parse("https://play.google.com/store/apps/details?id=YOUR_PRO_APP_ID")));
                        break;
                    default:
                        ret = super.onOptionsItemSelected(item);
                        break;
                }
                break;
        }
        return ret;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the gesture detector before normal dispatch, so flings are seen even
        // over child views.
        handleGesture(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The detector reports flings through com.fsck.k9.activity.misc.d to the given listener, which
     * is this activity.
     */
    public void setGestureListener(com.fsck.k9.activity.misc.d.a_2 listener) {
        gestureDetector =
                new GestureDetector(this, new com.fsck.k9.activity.misc.d(this, listener));
    }

    public void handleGesture(MotionEvent event) {
        // Gestures are ignored while the drawer reports itself open through e().
        if (gestureDetector != null && !drawer.e()) {
            gestureDetector.onTouchEvent(event);
        }
    }

    public c_2 getDrawer() {
        return drawer;
    }

    @Override
    public void onFling(MotionEvent e1, MotionEvent e2) {
        // Forward flings act on the list only outside single message view and while swipeEnabled
        // is true.
        if (messageListFragment != null && displayMode != DisplayMode.MESSAGE_VIEW && swipeEnabled) {
            messageListFragment.a(e1, e2);
        }
    }

    @Override
    public void onFlingBack(MotionEvent e1, MotionEvent e2) {
        // Back flings act on the list only outside single message view and while the drawer is
        // closed.
        if (messageListFragment != null && displayMode != DisplayMode.MESSAGE_VIEW && drawerClosed) {
            messageListFragment.b(e1, e2);
        }
    }

    /**
     * A change reported for the current account's y() value sends the user back to the account
     * list on the UI thread; the b() callback is not used.
     */
    private final class AccountChangeListener implements t.c {
        @Override
        public void a(final String accountUuid) {
            if (account != null && accountUuid.equals(account.y())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishToAccountList();
                        }
                    });

            }
        }

        @Override
        public void b(final String accountUuid) {
        }

    }



}
