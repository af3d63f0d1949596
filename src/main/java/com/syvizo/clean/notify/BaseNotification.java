/*
 * Base for app notifications that share one NotificationManager and draw their ids from one static
 * counter. Each constructor takes the application context, fetches the manager if not yet set,
 * sets a broadcast delete intent and takes the next id. Ids therefore run 1, 2, 3 until
 * resetNotifications sets the counter back to 0. notify lazily builds the content intent from the
 * subclass's createContentIntent, posts the notification under its id and updates the static
 * cleared flag. The static cancel(int) uses the manager set by a constructor, so an instance must
 * exist first.
 */
package com.syvizo.clean.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.syvizo.clean.Appifo;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseNotification extends Notification {
    private static AtomicInteger baseId = new AtomicInteger(0);
    private static final String CLEAR_ACTION = "Notification";
    private static NotificationManager notificationManager;
    protected Context context;
    /**
     * True after cancelAll or resetNotifications, and false again after any instance's notify.
     */
    public static boolean cleared;
    private int id;
    private int selMarketId;
    private boolean isNotified;

    public BaseNotification() {
        context = Appifo.getContext();
        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (deleteIntent == null)
            deleteIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(CLEAR_ACTION), 0);
        // addAndGet returns the incremented value, so the first id after a reset is 1.
        id = baseId.addAndGet(1);
    }

    public static void cancel(int id) {
        notificationManager.cancel(id);
    }

    public static void cancelAll() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
            resetNotifications();
        }
    }

    public static void resetNotifications() {
        cleared = true;
        baseId.set(0);
    }

    public void cancel() {
        notificationManager.cancel(id);
    }

    public int getId() {
        return id;
    }

    public String getString(int id) {
        return context.getString(id);
    }

    public String getString(int id, int param) {
        return context.getString(id, param);
    }

    protected abstract Intent createContentIntent();


    public boolean isNotified() {
        return isNotified;
    }

    public void notify(CharSequence contentTitle, CharSequence contentText) {
        if (contentIntent == null) {
            // The action is set to this notification's id so that content intents of different
            // instances differ; the PendingIntent is created once and reused by later notify
            // calls.
            contentIntent = PendingIntent.getActivity(context, 0,
                    createContentIntent().setAction(String.valueOf(id)),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        // Posting again under the same id replaces this instance's earlier notification rather
        // than adding another.
        notificationManager.notify(id, this);
        cleared = false;
        isNotified = true;
    }


    public void setSelMarketId(int selMarketId) {
        this.selMarketId = selMarketId;
    }

    public int getSelMarketId() {
        return this.selMarketId;
    }

}
