package com.fsck.k9.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/** Background mail work: push and polling. Skeleton for issue 2. */
public class MailService extends Service {
    public static final String ACTION_RESET = "com.fsck.k9.intent.action.MAIL_SERVICE_RESET";
    public static final String EXTRA_REQUEST_ID = "requestId";

    /** Restarts push for the folders whose push class is on. */
    public static void b(Context context, Integer requestId) {
        Intent intent = new Intent(context, MailService.class).setAction(ACTION_RESET);
        if (requestId != null) {
            intent.putExtra(EXTRA_REQUEST_ID, requestId.intValue());
        }
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
