package drabevio.activity;

import android.content.Context;

import com.fsck.k9.activity.SimpleScreen;

/** Adds an account. Skeleton screen for issue 2. */
public class ActivityLoginScreen extends SimpleScreen {
    public static void a(Context context) {
        context.startActivity(intent(context, ActivityLoginScreen.class, null));
    }

    @Override
    protected CharSequence text() {
        return "Add account";
    }
}
