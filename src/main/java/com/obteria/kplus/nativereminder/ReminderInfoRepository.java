package com.obteria.kplus.nativereminder;

import android.content.Context;
import android.os.AsyncTask;

import com.obteria.kplus.model.NotificationItemModel;
import com.obteria.kplus.notificationDb.NotificationDao;
import com.obteria.kplus.notificationDb.NotificationDetailsEntity;

import java.util.List;

/**
 * Abstract the data access layer with clean API
 * Interacts with {@link DaoAccess} and fetch data from database
 */
public class ReminderInfoRepository {
    /**
     * DB_NAME is not passed anywhere in this class; the instance comes from getDatabaseInstance.
     */
    private ReminderInfoDatabase reminderInfoDatabase;
    private String DB_NAME = "kplus_database";

    private ReminderInfoEntity reminder;
    private DaoAccess reminderDao;
    private NotificationDao notificationDao;

    /**
     * creating a repository instance
     *
     * @param context
     */
    public ReminderInfoRepository(Context context) {
        // The repository shares the database instance from getDatabaseInstance, and both DAOs come
        // from that one instance.
        reminderInfoDatabase = ReminderInfoDatabase.getDatabaseInstance(context);
        reminderDao = reminderInfoDatabase.daoAccess();
        notificationDao = reminderInfoDatabase.notificationDao();
    }

    /**
     * Calls insert Reminder method of Dao Access to insert a reminder object
     * Threads are used to perform IO operations.
     *
     * @param notificationItemModel
     * @param epochTime
     */
    public void insertReminder(NotificationItemModel notificationItemModel, long epochTime) {

        // The id is left unset, so the AUTOINCREMENT key assigns it on insert. epochTime is stored
        // as-is in reminderTime, which is declared NOT NULL.
        ReminderInfoEntity reminderInfoEntity = new ReminderInfoEntity();
        reminderInfoEntity.setMessage(notificationItemModel.getMessage());
        reminderInfoEntity.setImage(notificationItemModel.getImage());
        reminderInfoEntity.setScreenName(notificationItemModel.getScreenName());
        reminderInfoEntity.setMoeId(notificationItemModel.getMoeId());
        reminderInfoEntity.setReminderEnabled(notificationItemModel.isReminderEnabled());
        reminderInfoEntity.setChannelId(notificationItemModel.getChannelId());
        reminderInfoEntity.setProgramId(notificationItemModel.getProgramId());
        reminderInfoEntity.setContentId(notificationItemModel.getContentId());
        reminderInfoEntity.setThematicId(notificationItemModel.getThematicID());
        reminderInfoEntity.setSubGroupId(notificationItemModel.getSubgroupID());
        reminderInfoEntity.setSeriesId(notificationItemModel.getSeriesID());
        reminderInfoEntity.setUrl(notificationItemModel.getUrl());
        reminderInfoEntity.setTitle(notificationItemModel.getTitle());
        reminderInfoEntity.setProgramStartDateTime(notificationItemModel.getProgramStartDateTime());
        reminderInfoEntity.setName(notificationItemModel.getName());
        reminderInfoEntity.setReminderTime(epochTime);

        // Returns before the row is written; the insert runs later on an AsyncTask thread, so an
        // immediate read may not find it yet.
        insertReminder(reminderInfoEntity);
    }

    /**
     * insert reminder
     * @param reminderInfoEntity
     */
    public void insertReminder(ReminderInfoEntity reminderInfoEntity) {
        // Room forbids database I/O on the main thread, so every write here goes through an
        // AsyncTask and is fire-and-forget, with no completion or error callback.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                reminderDao.deleteReminder(reminderInfoEntity.getMoeId());
                reminderDao.insertReminder(reminderInfoEntity);
                return null;
            }
        }.execute();
    }

    /**
     * update existing reminder
     * @param note
     */
    public void updateTask(ReminderInfoEntity note) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                reminderDao.updateReminder(note);
                return null;
            }
        }.execute();

    }

    /**
     * Delete a single reminder using moe id with an Async task
     * @param moeIdKey
     */
    public void deleteTask(final long moeIdKey) {
        // The lookup and the delete both run on the worker thread. When no reminder has this moe
        // id, nothing is deleted and no error is reported.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ReminderInfoEntity reminderInfoEntity = getReminder(moeIdKey);
                if (reminderInfoEntity != null) {
                    reminderDao.deleteReminder(reminderInfoEntity.getMoeId());
                }
                return null;
            }
        }.execute();
    }

    /**
     * get a single reminder using a moe id key
     *
     * @param moeIdKey
     */
    public ReminderInfoEntity getReminder(long moeIdKey) {
        // Runs synchronously on the calling thread; a main-thread caller hits Room's main-thread
        // check. The async methods call it only from doInBackground.
        return reminderDao.getReminder(moeIdKey);
    }


    /**
     * fetch all reminders with an async task and pass them to the callback
     *
     * @param callback
     */
    public void getAllReminders(final FetchReminderList callback) {

        new AsyncTask<Void, List<ReminderInfoEntity>, List<ReminderInfoEntity>>() {
            @Override
            protected List<ReminderInfoEntity> doInBackground(Void... voids) {
                List<ReminderInfoEntity> remlist = reminderDao.fetchAllReminder();
                return remlist;
            }

            @Override
            protected void onPostExecute(List<ReminderInfoEntity> reminderInfoEntities) {
                super.onPostExecute(reminderInfoEntities);
                // Delivered on the main thread after the background fetch; the list comes straight
                // from fetchAllReminder.
                callback.onSuccess(reminderInfoEntities);
            }
        }.execute();

    }

    /**
     * clear all the reminders with an async task
     */
    public void clearAllReminder() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Removes every reminder; stored notifications are left untouched.
                for (ReminderInfoEntity reminderInfoEntity : reminderDao.fetchAllReminder()) {
                    reminderDao.deleteReminder(reminderInfoEntity.getMoeId());
                }
                return null;
            }
        }.execute();

    }

    /**
     * get single reminder by moe id; the listener is only called when one is found
     *
     * @param moeIdKey
     * @param reminderListener
     */
    public void getSingleReminder(final long moeIdKey, final ReminderInfoRepository.FetchReminderList reminderListener) {
        new AsyncTask<Void, Void, ReminderInfoEntity>() {
            @Override
            protected ReminderInfoEntity doInBackground(Void... voids) {
                return getReminder(moeIdKey);
            }

            @Override
            protected void onPostExecute(ReminderInfoEntity reminderInfoEntity) {
                // A missing reminder gives no callback at all, so callers cannot tell "not found"
                // from "still loading".
                if (reminderInfoEntity != null) {
                    reminderListener.onGetSingleReminder(reminderInfoEntity);
                }
            }
        }.execute();
    }

    /**
     * insert a notification record with an async task
     *
     * @param notificationDetailsEntity
     */
    public void insertNotification(NotificationDetailsEntity notificationDetailsEntity) {
        new AsyncTask<NotificationDetailsEntity, Void, Void>() {
            @Override
            protected Void doInBackground(NotificationDetailsEntity... notificationDetailsEntities) {
                // Only the first argument is inserted; execute is called with exactly one entity.
                notificationDao.insert(notificationDetailsEntities[0]);
                return null;
            }
        }.execute(notificationDetailsEntity);
    }


    /**
     * delete all stored notifications with an async task
     */
    public void deleteAllNotifications() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                notificationDao.deleteAll();
                return null;
            }
        }.execute();
    }


    /**
     * fetch all stored notifications and pass them to the listener
     *
     * @param fetchNotificationsListener
     */
    public void fetchAllNotifications(final FetchNotificationsListener fetchNotificationsListener) {
        new AsyncTask<Void, Void, List<NotificationDetailsEntity>>() {
            @Override
            protected void onPostExecute(List<NotificationDetailsEntity> notificationDetailsEntities) {
                // Called on the main thread with whatever the DAO returned, unchecked.
                fetchNotificationsListener.onGetNotificationList(notificationDetailsEntities);
            }

            @Override
            protected List<NotificationDetailsEntity> doInBackground(Void... voids) {
                return notificationDao.fetchAllNotifications();
            }
        }.execute();

    }

    /**
     * callback interface for fetched reminders
     */
    public interface FetchReminderList {
        void onSuccess(List<ReminderInfoEntity> reminderInfoEntities);

        void onGetSingleReminder(ReminderInfoEntity reminder);
    }


    /**
     * callback interface to notify the fetched notifications
     */
    public interface FetchNotificationsListener {
        void onGetNotificationList(List<NotificationDetailsEntity> notificationDetailsEntities);
    }
}
