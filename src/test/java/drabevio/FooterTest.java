/*
 * Robolectric test of the drawer footer items and the colours they apply. click finds a drawer row
 * by its string resource and taps it. assertColours checks that the toolbar and the compose button
 * share one colour and the unread badge uses another. The test applies a preset theme, then a
 * custom colour from the picker dialog, and ends on toolbar labels, a key shortcut and the
 * remove-ads entry.
 */
package drabevio;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.*;
import android.view.*;
import android.widget.*;

import com.orangefo.email.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FooterTest {
    public static void click(DrawerActivity main, int text) {
        ListView rows = main.getDrawer().getListView();
        int i = 0;
        // Builds each row view in turn from the top until one contains the resource's text.
        while (!Screen.texts(rows.getAdapter().getView(i, null, rows)).contains(main.getString(text))) {
            i++;
        }
        // The row is clicked by position, with a null view and an id equal to the position.
        rows.performItemClick(null, i, i);
    }

    private static void assertColours(DrawerActivity main, int bar, int badge) {
        assertEquals(bar, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(bar, main.findViewById(R.id.floatAction).getBackgroundTintList().getDefaultColor());
        assertEquals(badge, ((GradientDrawable) main.findViewById(R.id.actionbar_unread_count).getBackground())
                .getColor().getDefaultColor());
    }

    @Test
    public void themesColourBarButtonAndBadgeAndRemoveAdsStays() throws Exception {
        Launch.account("alice@example.com", 1, 1);
        DrawerActivity main = Launch.start(Launch.launcher());
        click(main, R.string.choose_color_theme);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        int[] teal = main.getResources().getIntArray(R.array.theme_teal);
        // Item 2 is the teal preset: entry 0 of theme_teal colours bar and button, entry 2 the
        // badge.
        assertColours(main, teal[0], teal[2]);

        click(main, R.string.choose_color_theme);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 opens the custom picker, which is then the latest dialog and is cast so colour()
        // can be read.
        com.fsck.k9.activity.c picker = (com.fsck.k9.activity.c) ShadowAlertDialog.getLatestAlertDialog();
        Launch.idle(100);
        // The first child of the custom view holds the preview at index 0 and the hue bar at index
        // 1.
        var swatch = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        var hue = (SeekBar) swatch.getChildAt(1);
        int first = picker.colour();
        hue.setProgress(200);
        // Moving the hue to 200 must change the picked colour, and the bar must have been laid out
        // with a height.
        assertTrue(hue.getHeight() > 0 && first != picker.colour());
        assertEquals(picker.colour(), ((ColorDrawable) swatch.getChildAt(0).getBackground()).getColor());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launch.idle(100);
        // After confirming, bar and button use the picked colour, while the badge takes entry 2 of
        // n.b(main).
        assertColours(main, picker.colour(), n.b(main)[2]);

        assertTrue(Screen.texts(main.findViewById(R.id.toolbar)).contains("Search"));
        assertEquals("Compose", ((TextView) main.findViewById(R.id.floatAction)).getText());
        // Key H shows a toast whose text ends in "S account settings".
        main.onKeyDown(KeyEvent.KEYCODE_H, null);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("S account settings"));
        // The purchase flag must be stored as false, since a missing key would return the default
        // true.
        assertFalse(ThemeStore.b(main).getBoolean("isAppPurchased", true));
        click(main, R.string.remove_ads);
        // The remove-ads entry is still there and starts a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }
}
