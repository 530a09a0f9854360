package drabevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone's launcher does, beside a GreenMail server on this machine holding one
 * user and a few messages, prints the texts on the screen and saves it as target/start.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        GreenMail server = new GreenMail(new ServerSetup[]{new ServerSetup(3143, "127.0.0.1", "imap"),
                new ServerSetup(3025, "127.0.0.1", "smtp")});
        server.start();
        try {
            server.setUser("alice@example.com", "alice", "secret");
            for (int i = 1; i <= 3; i++) {
                GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Hello " + i,
                        "Message number " + i, server.getSmtp().getServerSetup());
            }
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), DrawerActivity.class);
            Activity activity = launch(DrawerActivity.class, launcher);
            while (activity.isFinishing()) {
                Intent next = shadowOf(activity).getNextStartedActivity();
                activity = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            }
            System.out.println("Screen: " + activity.getClass().getName());
            for (String text : Screen.texts(activity.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            System.out.println("Saved " + Screen.save(activity, "start").getPath());
        } finally {
            server.stop();
        }
    }

    /** As a phone does: an activity that finishes in onCreate is neither started nor resumed. */
    static Activity launch(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }
}
