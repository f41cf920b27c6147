package com.quaretia.GraalClassic.java;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quaretia.GraalClassic.QPlayActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    public MyFirebaseMessagingService() {
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Without a game running there is nothing to hand the message to.
        if (QPlayActivity.mainActivity == null) return;
        // The "datas" entry is forwarded only when present. The notification event below is sent
        // for every message, including ones without data.
        if(remoteMessage.getData() != null) {
            if (remoteMessage.getData().size() > 0) {
                if (remoteMessage.getData().get("datas") != null) {
                    QPlayActivity.mainActivity.ParseExtras(remoteMessage.getData().get("datas"));
                }
            }
        }
        QPlayActivity.mainActivity.SendNotificationEvent();



    }

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onNewToken(String token) {
        sendRegistrationToServer(token);
    }

    /**
     * Schedule a job using WorkManager.
     */
    private void scheduleJob() {
        // A one-time request, so the worker runs once per call rather than periodically.
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MyWorker.class).build();
        WorkManager.getInstance(this).beginWith(work).enqueue();
    }

    /**
     * Handle time allotted to BroadcastReceivers.
     */
    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Hook for sending the new token to a server; currently does nothing.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

    /**
     * Reports success immediately without doing any work, so WorkManager never retries it.
     */
    public static class MyWorker extends Worker {
        public MyWorker(Context appContext, WorkerParameters params) {
            super(appContext, params);
        }

        @Override
        public ListenableWorker.Result doWork() {
            return ListenableWorker.Result.success();
        }
    }
}
