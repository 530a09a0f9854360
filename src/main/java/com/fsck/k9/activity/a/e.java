/*
 * Static helpers that start MessageCompose with the action that matches each message action. A new
 * message gets the account uuid through SimpleScreen.intent. Draft, forward and reply pass the
 * reference's account uuid and the reference itself. NEW_TASK is added when the context is not an
 * Activity.
 */
package com.fsck.k9.activity.a;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.fsck.k9.activity.MessageCompose;
import com.fsck.k9.activity.MessageReference;

/** Message actions that open the compose screen. */
public class e {
    public static void a(Context context, com.fsck.k9.a_2 account) {
        // SimpleScreen.intent stores the account's uuid under EXTRA_ACCOUNT. No reference is
        // passed, so the compose screen starts empty apart from the signature.
        context.startActivity(MessageCompose.intent(context, MessageCompose.class, account)
                .setAction(MessageCompose.ACTION_COMPOSE));
    }

    public static void b(Context context, MessageReference reference) {
        context.startActivity(intent(context, MessageCompose.ACTION_EDIT_DRAFT, reference));
    }

    public static void a(Context context, MessageReference reference, Parcelable cursor) {
        context.startActivity(intent(context, MessageCompose.ACTION_FORWARD, reference));
    }

    public static void b(Context context, MessageReference reference, boolean replyAll, Parcelable cursor) {
        String action = replyAll ? MessageCompose.ACTION_REPLY_ALL : MessageCompose.ACTION_REPLY;
        context.startActivity(intent(context, action, reference));
    }

    private static Intent intent(Context context, String action, MessageReference reference) {
        // Passes no account here and puts EXTRA_ACCOUNT from reference.b() instead, so the compose
        // screen loads the account that owns the message.
        return MessageCompose.intent(context, MessageCompose.class, null).setAction(action)
                .putExtra(MessageCompose.EXTRA_ACCOUNT, reference.b())
                .putExtra(MessageCompose.EXTRA_MESSAGE_REFERENCE, reference);
    }
}
