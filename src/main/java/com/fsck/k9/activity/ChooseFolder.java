package com.fsck.k9.activity;

import android.app.AlertDialog;
import android.content.Context;

import com.fsck.k9.a_2;
import com.fsck.k9.g.j;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Lets the user pick a folder of the account other than the current one, for move and copy. */
public class ChooseFolder {
    public static void show(Context context, a_2 account, String current, final Consumer<String> chosen) {
        final List<String> names = new ArrayList<>();
        for (j folder : account.ab().getFolders()) {
            // Leaves out the current folder and the internal outbox, so neither can be picked as a
            // target.
            if (!folder.i().equals(current) && !a_2.OUTBOX.equals(folder.i())) {
                names.add(folder.i());
            }
        }
        new AlertDialog.Builder(context)
                .setTitle(com.orangefo.email.R.string.choose_folder_title)
                .setItems(names.toArray(new String[0]), (dialog, which) -> chosen.accept(names.get(which)))
                .show();
    }
}
