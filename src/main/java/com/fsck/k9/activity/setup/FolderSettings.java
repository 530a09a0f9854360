/*
 * Shows one folder's display class, push class and top-group flag, looking the folder up by the
 * name in EXTRA_FOLDER. Each field writes through the folder's own setters on pause, so save only
 * calls MailService.b.
 */
package com.fsck.k9.activity.setup;

import android.content.Context;

import com.fsck.k9.f.m;
import com.fsck.k9.g.j;
import com.fsck.k9.service.MailService;
import com.orangefo.email.R;

/** A folder's display and push class and whether it sits in the top group. */
public class FolderSettings extends SettingsScreen {
    public static final String EXTRA_FOLDER = "folder";

    public static void a(Context context, com.fsck.k9.a_2 account, String folder) {
        context.startActivity(intent(context, FolderSettings.class, account).putExtra(EXTRA_FOLDER, folder));
    }

    @Override
    protected void fields() {
        // The folder is fetched once when the screen is built, and every field's write action
        // keeps that same object.
        j folder = account.ab().c(getIntent().getStringExtra(EXTRA_FOLDER));
        choice(R.string.settings_display_class, m.a_2.values(), folder.n(), folder::setDisplayClass);
        choice(R.string.settings_push_class, m.a_2.values(), folder.getPushClass(), folder::setPushClass);
        check(getString(R.string.settings_top_group), folder.q(), folder::setInTopGroup);
    }

    @Override
    protected void save() {
        MailService.b(this, null);
    }
}
