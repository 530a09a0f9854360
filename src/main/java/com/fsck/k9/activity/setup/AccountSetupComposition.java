/*
 * Shows text fields for the account's name, email address and signature, and the signature field
 * takes several lines. On pause SettingsScreen writes them into the account, and save hands it to
 * account.d.
 */
package com.fsck.k9.activity.setup;

import android.content.Context;

import com.orangefo.email.R;

import static android.text.InputType.*;

/** An account's name, address and signature. */
public class AccountSetupComposition extends SettingsScreen {
    public static void a(Context context, com.fsck.k9.a_2 account) {
        context.startActivity(intent(context, AccountSetupComposition.class, account));
    }

    @Override
    protected void fields() {
        text(R.string.settings_name, account.name, TYPE_CLASS_TEXT, v -> account.name = v);
        text(R.string.settings_email, account.email, TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                v -> account.email = v);
        text(R.string.account_settings_signature_label, account.signature, TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE,
                v -> account.signature = v);
    }

    @Override
    protected void save() {
        account.d(com.fsck.k9.k.a(this));
    }
}
