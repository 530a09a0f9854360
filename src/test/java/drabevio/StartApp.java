package drabevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.orangefo.email.R;

import drabevio.activity.ActivityLoginScreen;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.io.IOException;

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
 * user and a few messages, signs in through the login screen as a person would, prints the texts on
 * each screen and saves them as PNGs under target/.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * NATIVE graphics mode makes draw paint real pixels into the bitmap that Screen.save writes.
     */
    @Test
    public void start() throws Exception {
        GreenMail server = Launch.server(3143, 3025, "alice@example.com");
        try {
            // The three messages go through the server's own SMTP, so the inbox holds them before
            // the app starts.
            for (int i = 1; i <= 3; i++) {
                GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Hello " + i,
                        "Message number " + i, server.getSmtp().getServerSetup());
            }
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), DrawerActivity.class);
            // The launcher's activity may finish in onCreate and start another; follow goes on to
            // the first screen that stays.
            Activity activity = follow(launch(DrawerActivity.class, launcher));
            show(activity, "login");
            // Any other first screen skips the sign-in, leaving only the shot named "login".
            if (activity instanceof ActivityLoginScreen) {
                // Values must be in the same order as fields below.
                String[] typed = {"alice@example.com", "secret", "127.0.0.1", "3143", "127.0.0.1", "3025"};
                int[] fields = {R.id.login_email, R.id.login_password, R.id.login_imap_host, R.id.login_imap_port,
                        R.id.login_smtp_host, R.id.login_smtp_port};
                for (int i = 0; i < fields.length; i++) {
                    ((EditText) activity.findViewById(fields[i])).setText(typed[i]);
                }
                activity.findViewById(R.id.login_button).performClick();
                // Waits for the login screen to finish, then follows the screen it starts.
                activity = follow(waitUntilFinished(activity));
                // With null this waits a fixed 3 s, giving the new screen time to load mail.
                waitUntilFinished(null);
                show(activity, "start");
                ((DrawerActivity) activity).getDrawer().c();
                waitUntilFinished(null);
                show(activity, "start-drawer");
            }
        } finally {
            // Stops the server even when a step throws, so the ports are free for the next run.
            server.stop();
        }
    }

    /** Idles the UI thread while background work runs, until the activity finishes (or 3 s for null). */
    static Activity waitUntilFinished(Activity activity) throws InterruptedException {
        // At most 300 rounds of 100 ms (30 s), or 30 rounds (3 s) for null; an activity that never
        // finishes is returned as it is.
        for (int i = 0; i < 300 && (activity == null ? i < 30 : !activity.isFinishing()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** Goes on to the screens that a finishing one starts. */
    static Activity follow(Activity activity) throws ClassNotFoundException {
        // Each finishing activity must have started another with an explicit class; otherwise next
        // is null and getComponent throws.
        while (activity.isFinishing()) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        return activity;
    }

    static void show(Activity activity, String name) throws IOException {
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : Screen.texts(activity.getWindow().getDecorView())) {
            // Newlines become " / " so that each text prints on one line.
            System.out.println("  " + text.replace("\n", " / "));
        }
        System.out.println("Saved " + Screen.save(activity, name).getPath());
    }

    /** As a phone does: an activity that finishes in onCreate is neither started nor resumed. */
    static Activity launch(Class<? extends Activity> type, Intent intent) {
        // Only create runs first, so an activity that calls finish() in onCreate skips the rest of
        // the lifecycle.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        // Runs posted main-thread work whether or not the activity went past onCreate.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }
}
