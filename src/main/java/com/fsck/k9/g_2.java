/*
 * Lists the email addresses of the accounts registered on the device. b() returns a new
 * DeviceAccounts, whose b() reads AccountManager through K9.app.
 */
package com.fsck.k9;

import android.accounts.Account;
import android.accounts.AccountManager;

import java.util.ArrayList;
import java.util.List;

/** The accounts the device itself knows (AccountManager). */
public class g_2 {
    public static DeviceAccounts b() {
        return new DeviceAccounts();
    }

    public static class DeviceAccounts {
        /** Their email addresses. */
        public List<String> b() {
            List<String> emails = new ArrayList<>();
            for (Account account : AccountManager.get(K9.app).getAccounts()) {
                // Only names that contain "@" are kept, as email addresses.
                if (account.name.contains("@")) {
                    emails.add(account.name);
                }
            }
            return emails;
        }
    }
}
