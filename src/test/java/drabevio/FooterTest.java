package drabevio;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.*;
import android.view.KeyEvent;
import android.widget.ListView;

import com.orangefo.email.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FooterTest {
    public static void click(DrawerActivity main, int text) {
        ListView rows = main.getDrawer().getListView();
        int i = 0;
        while (!Screen.texts(rows.getAdapter().getView(i, null, rows)).contains(main.getString(text))) {
            i++;
        }
        rows.performItemClick(null, i, i);
    }

    private static void assertColours(DrawerActivity main, int bar, int badge) {
        assertEquals(bar, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(bar, main.findViewById(R.id.floatAction).getBackgroundTintList().getDefaultColor());
        assertEquals(badge, ((GradientDrawable) main.findViewById(R.id.actionbar_unread_count).getBackground())
                .getColor().getDefaultColor());
    }

    @Test
    public void keysOneToFourKeepEachFooterRowOnce() throws Exception {
        var account = Launch.account("alice@example.com", 1, 1);
        for (String folder : new String[]{"A", "B", "C"}) {
            account.ab().c(folder).setDisplayClass(com.fsck.k9.f.m.a_2.SECOND_CLASS);
        }
        DrawerActivity main = Launch.start(Launch.launcher());
        String footer = null;
        String[] folders = {"[Outbox]", "[A][B][C][Outbox]", "", "[A][B][C]", "[Outbox]", "[A][B][C][Outbox]"};
        int[] keys = {0, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4};
        for (int k = 0; k < keys.length; k++) {
            main.onKeyDown(keys[k], new KeyEvent(KeyEvent.ACTION_DOWN, keys[k]));
            Launch.idle(300);
            ListView rows = main.getDrawer().getListView();
            String texts = "";
            for (int i = 1; i < rows.getAdapter().getCount(); i++) {
                texts += Screen.texts(rows.getAdapter().getView(i, null, rows));
            }
            footer = footer != null ? footer : texts.substring(texts.indexOf("[Settings]"));
            assertEquals("[Inbox]" + folders[k] + footer, texts);
        }
    }

    @Test
    public void themesColourBarButtonAndBadgeAndRemoveAdsStays() throws Exception {
        Launch.account("alice@example.com", 1, 1);
        DrawerActivity main = Launch.start(Launch.launcher());
        click(main, R.string.choose_color_theme);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        int[] teal = main.getResources().getIntArray(R.array.theme_teal);
        assertColours(main, teal[0], teal[2]);

        click(main, R.string.choose_color_theme);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        com.fsck.k9.activity.c picker = (com.fsck.k9.activity.c) ShadowAlertDialog.getLatestAlertDialog();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launch.idle(100);
        assertColours(main, picker.colour(), n.b(main)[2]);

        assertFalse(ThemeStore.b(main).getBoolean("isAppPurchased", true));
        click(main, R.string.remove_ads);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }
}
