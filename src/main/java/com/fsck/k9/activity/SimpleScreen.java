package com.fsck.k9.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/** Base of the plain screens: starts them for an account; shows a line of text unless a screen sets its own view. */
public class SimpleScreen extends Activity {
    public static final String EXTRA_ACCOUNT = "account";

    /** An intent for the screen, with the account's uuid when given. */
    public static Intent intent(Context context, Class<?> screen, com.fsck.k9.a_2 account) {
        Intent intent = new Intent(context, screen);
        if (account != null) {
            intent.putExtra(EXTRA_ACCOUNT, account.r());
        }
        // Android requires NEW_TASK when starting an activity from a context that is not an
        // activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Subclasses override this; by default it is the class's simple name.
     */
    protected CharSequence text() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(text());
        setContentView(view);
    }
}
