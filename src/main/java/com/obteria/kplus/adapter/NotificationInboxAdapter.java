/*
 * Binds inbox messages from the library's Cursor into list rows, tracking unread styling, expand
 * state and a per-message reminder flag. newView inflates rows and, while no ids are known, starts
 * a background load of notification ids. bindData hands off to CustomHolder.bind, which also
 * records each message id with a false reminder flag. Item and reminder clicks parse the message
 * details into a NotificationItemModel through getNotificationItemModel and pass it to
 * NotificationCallback. notificationIds and isReminderEnabledMap are shared by bind, the loader's
 * UI-thread post and the owner through setIsReminderEnabledMap and reset.
 */
package com.obteria.kplus.adapter;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obteria.kplus.R;
import com.obteria.kplus.fragment.notification.NotificationInboxHelper;
import com.obteria.kplus.model.NotificationItemModel;
import com.obteria.kplus.utility.PayloadUtils;
import com.obteria.kplus.utility.PicassoManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.view.ExpandableTextView;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.addon.inbox.InboxManager;
import com.moengage.addon.inbox.InboxUtils;
import com.moengage.core.Logger;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * Adapter class to display listview of fragment.
 *
 */

public class NotificationInboxAdapter extends InboxManager.InboxAdapter<NotificationInboxAdapter.CustomHolder> {

    private SparseBooleanArray mCollapsedStatus;
    private Fragment mNotificationFragment;
    NotificationCallback mCallback;
    /**
     * Ids of known messages. bind appends to it, and the loader replaces it whole. newView treats
     * an empty list as the signal to load, so reset makes the next newView load again.
     */
    public ArrayList<Long> notificationIds = new ArrayList<>();

    /**
     * Maps a message id to whether a reminder is set. A true value makes a reminder click delete
     * the reminder. A false or missing value makes it add one.
     */
    public HashMap<Long, Boolean> isReminderEnabledMap = new HashMap<>();

    /**
     * Passed to ExpandableTextView.setText, keyed by the row's message id, so expand state follows
     * the message rather than the recycled view.
     */
    private Map<Integer, Boolean> mapCollapsedStatus = new HashMap<Integer, Boolean>();

    /**
     * Starts both collapse-state stores empty, so every message shows its default expand state on
     * the next bind.
     */
    public void initParseArray() {
        mCollapsedStatus = new SparseBooleanArray();
        mapCollapsedStatus = new HashMap<>();

    }

    /**
     * Replaces the reference. Holders read the field at bind and click time, so the new map
     * applies from the next bind.
     */
    public void setIsReminderEnabledMap(HashMap<Long, Boolean> isReminderEnabledMap) {
        this.isReminderEnabledMap = isReminderEnabledMap;
    }

    public HashMap<Long, Boolean> getIsReminderEnabledMap() {
        return isReminderEnabledMap;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent, LayoutInflater layoutInflater) {
        View v = layoutInflater.inflate(R.layout.list_item_notification_inbox, parent, false);
        // The list stays empty until the first bind or the loader fills it, so each newView that
        // runs before then starts another load.
        if (notificationIds.size() == 0) {
            getNotificationIds(context);

        }

        return v;
    }

    public void setCallback(NotificationCallback callback) {

        this.mCallback = callback;
    }

    @Override
    public void bindData(CustomHolder holder, Context context, Cursor cursor) {

        holder.bind(context, cursor, mCallback);

    }

    /**
     * Clears the lists in place. A map passed to setIsReminderEnabledMap is emptied for its owner
     * too.
     */
    public void reset() {
        notificationIds.clear();
        isReminderEnabledMap.clear();
    }

    public void setFragment(Fragment iFragment) {
        mNotificationFragment = iFragment;

    }

    @Override
    public boolean onItemClick(View view, Context context) {
        // The tag is set by getViewHolder. The cast works because CustomHolder extends
        // InboxManager.ViewHolder.
        InboxManager.ViewHolder holder = (InboxManager.ViewHolder) view.getTag();
        MoEHelper.setMessageClicked(context, holder.inboxMessage._id);
        String details = holder.inboxMessage.msg_details.toString();
        // Each click path runs the details through putDLDataAtTopLevel before parsing, as bind
        // does before reading them.
        details = UtilityCommon.putDLDataAtTopLevel(details);
        NotificationItemModel notificationItemModel = getNotificationItemModel(details);
        notificationItemModel.setMoeId(holder.inboxMessage._id);
        mCallback.onNotificationSelect(notificationItemModel);
        return true;
    }

    /**
     * Parses every field separately from the same details string. The JSON validity and emptiness
     * flags travel with the model, so the callback can tell a malformed or empty payload apart
     * from missing fields.
     */
    private NotificationItemModel getNotificationItemModel(String details) {
        NotificationItemModel notificationItemModel = new NotificationItemModel();
        boolean isJsonValid = PayloadUtils.getIsJSONValid(details);
        boolean isJsonEmpty = PayloadUtils.getIsJSONEmpty(details);
        notificationItemModel.setJsonValid(isJsonValid);
        notificationItemModel.setJsonEmpty(isJsonEmpty);
        notificationItemModel.setMessage(InboxUtils.getMessage(details));
        notificationItemModel.setTitle(InboxUtils.getTitle(details));
        notificationItemModel.setScreenName(PayloadUtils.getScreenName(details));
        notificationItemModel.setName(PayloadUtils.getName(details));
        notificationItemModel.setContentId(PayloadUtils.getContentId(details));
        notificationItemModel.setChannelId(PayloadUtils.getChannelId(details));
        notificationItemModel.setUrl(PayloadUtils.getURL(details));
        notificationItemModel.setProgramId(PayloadUtils.getProgramId(details));
        notificationItemModel.setProgramStartDateTime(PayloadUtils.getProgramStartDateTime(details));
        notificationItemModel.setThematicID(PayloadUtils.getThematicId(details));
        notificationItemModel.setSubgroupID(PayloadUtils.getSubGroupId(details));
        notificationItemModel.setSeriesID(PayloadUtils.getSeriesId(details));
        notificationItemModel.setReminderEnabled(PayloadUtils.isReminderEnabled(details));
        notificationItemModel.setCampaignId(PayloadUtils.getCampaignId(details));
        notificationItemModel.setCampaignName(PayloadUtils.getCampaignName(details));
        notificationItemModel.setMsgReceivedTime(PayloadUtils.getMessageReceivedTime(details));


        return notificationItemModel;
    }

    /**
     * Loads ids on a new thread. The callback hands them to the UI thread, which swaps
     * notificationIds and writes isReminderEnabledMap there, beside bind. The try/catch only
     * covers starting the thread.
     */
    public void getNotificationIds(final Context context) {
        try {
            new Thread() {
                public void run() {
                    NotificationInboxHelper.getListOfNotificationsIds(context, new NotificationInboxHelper.NotificationListCallback() {
                        @Override
                        public void onSuccess(ArrayList<NotificationItemModel> models) {
                        }

                        @Override
                        public void onGetIds(ArrayList<Long> models) {

                            // Replaces the list rather than merging, so ids added by bind before
                            // this runs are dropped. The loop below adds only missing keys, which
                            // keeps existing reminder flags. It runs on the UI thread, as bind does.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                notificationIds = models;
                                for (int i = 0; i < notificationIds.size(); i++) {
                                    if (!isReminderEnabledMap.containsKey(notificationIds.get(i))) {
                                        isReminderEnabledMap.put(notificationIds.get(i), false);
                                    }
                                }
                            });
                        }
                    });
                }
            }.start();
        } catch (Exception e) {
        }

    }

    @Override
    public CustomHolder getViewHolder(View convertView) {
        // Builds the holder once per inflated view and caches it in the tag, so recycled views
        // reuse their looked-up children.
        CustomHolder holder = (CustomHolder) convertView.getTag();
        if (holder == null) {
            holder = new CustomHolder();
            holder.notificationImage = (ImageView) convertView.findViewById(R.id.notification_inbox_image);
            holder.unReadIcon = convertView.findViewById(R.id.notification_inbox_unread_notification_indicator);
            holder.messageTextView = (ExpandableTextView) convertView.findViewById(R.id.notification_inbox_title_text_view);
            holder.timeStamp = (TextView) convertView.findViewById(R.id.notification_inbox_timestamp_text_view);
            holder.notificationItemView = (LinearLayout) convertView.findViewById(R.id.notification_view);
            holder.expandableText = (TextView) convertView.findViewById(R.id.expandable_text);
            holder.remindMeTextView = (TextView) convertView.findViewById(R.id.notification_inbox_remind_me_text_view);
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.textview_title);
            convertView.setTag(holder);
        }
        return holder;
    }

    /**
     * Shows a short toast with the given text.
     */
    public static void showToast(String message, Context mContext) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void copytoClipboardHoney(Context mContext, String coupon_code) {
        ClipboardManager clipboard = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("coupon code",
                coupon_code);
        clipboard.setPrimaryClip(clip);
    }


    /**
     * An inner class, so bind and its listeners read the adapter's id list, maps and mCallback
     * directly.
     */
    public class CustomHolder extends InboxManager.ViewHolder {
        public ImageView notificationImage;
        public ExpandableTextView messageTextView;
        public View unReadIcon;
        public TextView timeStamp;
        public LinearLayout notificationItemView;
        public TextView expandableText;
        public TextView textViewTitle;
        public TextView remindMeTextView;

        public void bind(final Context context, final Cursor cursor, final NotificationCallback callback) {
            // A message seen for the first time gets a false flag. Existing entries are kept, so a
            // flag set to true survives rebinds. The contains check is a linear scan of the list.
            if (!notificationIds.contains(inboxMessage._id)) {
                notificationIds.add(inboxMessage._id);
                isReminderEnabledMap.put(inboxMessage._id, false);
            }

            // Unread messages get the indicator, the unread background and bold text. Read ones
            // reverse all three, since the row may be recycled.
            if (!InboxUtils.isClicked(cursor)) {
                unReadIcon.setVisibility(View.VISIBLE);
                notificationItemView.setBackgroundResource(R.color.notification_unread_background);
                expandableText.setTypeface(null, Typeface.BOLD);
            } else {
                unReadIcon.setVisibility(View.GONE);
                notificationItemView.setBackgroundResource(R.color.white);
                expandableText.setTypeface(null, Typeface.NORMAL);
            }

            // The raw message details come from cursor column 2.
            String details = cursor.getString(2);
            details = UtilityCommon.putDLDataAtTopLevel(details);
            timeStamp.setText(NotificationInboxHelper.getTimeStamp(context, details, "dd/MM/yyyy hh:mm a"));
            // The long id is narrowed to an int to key mapCollapsedStatus.
            int position = (int) cursor.getLong(cursor.getColumnIndex("_id"));

            messageTextView.setText(InboxUtils.getMessage(details), mapCollapsedStatus, position);
            textViewTitle.setText(InboxUtils.getTitle(details));
            String url = NotificationInboxHelper.getImageUrl(details);
            // An empty URL means no image, so the placeholder is set directly. It also shows while
            // a real image loads.
            if (!"".equals(url)) {
                Transformation transformation = new RoundedCornersTransformation(15, 0);
                PicassoManager.getPicasso()
                        .load(url)
                        .transform(transformation)
                        .placeholder(R.drawable.ic_notification_icon_placeholder)
                        .fit()
                        .into(notificationImage);
            } else {
                notificationImage.setImageResource(R.drawable.ic_notification_icon_placeholder);
            }

            boolean isReminderEnabled = PayloadUtils.isReminderEnabled(details);
            // The reminder button appears only when the payload enables reminders. The yellow icon
            // means the map holds true for this message, and the bell covers false or missing.
            if (isReminderEnabled) {
                remindMeTextView.setVisibility(View.VISIBLE);
                if (isReminderEnabledMap.get(inboxMessage._id) != null && isReminderEnabledMap.get(inboxMessage._id)) {
                    //This is reminder added one.
                    remindMeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.notification_yellow, 0, 0, 0);

                } else {
                    //non reminder one
                    remindMeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_notification_inbox_bell, 0, 0, 0);
                }
            } else {
                remindMeTextView.setVisibility(View.GONE);
            }

            // Expanding or collapsing also marks the message read and refreshes the inbox counter.
            // A failure there is logged and does not undo the toggle.
            messageTextView.readMoreLessButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    messageTextView.onClick(v);
                    try
                    {
                        MoEHelper.setMessageClicked(v.getContext(), inboxMessage._id);
                        mCallback.updateInboxCounter();


                    }
                    catch (Exception e)
                    {
                        Logger.f("MoEInboxListAdapter: newView : onClick", e);
                    }
                }
            });

            // Marks the message read and refreshes the counter even if marking fails. It then asks
            // the callback to delete or add the reminder based on the map. This listener never
            // writes isReminderEnabledMap, so the icon changes only after the map is updated
            // elsewhere and the row rebinds.
            remindMeTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        MoEHelper.setMessageClicked(v.getContext(), inboxMessage._id);

                    } catch (Exception e) {
                        Logger.f("MoEInboxListAdapter: newView : onClick", e);
                    }
                    mCallback.updateInboxCounter();

                    String details = inboxMessage.msg_details.toString();
                    NotificationItemModel notificationItemModel = getNotificationItemModel(UtilityCommon.putDLDataAtTopLevel(details));
                    notificationItemModel.setMoeId(inboxMessage._id);
                    if (isReminderEnabledMap.containsKey(inboxMessage._id)) {
                        if (isReminderEnabledMap.get(inboxMessage._id)) {

                            mCallback.onDeleteReminderClick(notificationItemModel, v);
                        } else {

                            mCallback.onReminderClick(notificationItemModel, v);
                        }
                    } else {
                        mCallback.onReminderClick(notificationItemModel, v);
                    }

                }
            });
        }

    }


    /**
     * Implemented by the inbox's owner. The model passed in always carries the message id set
     * through setMoeId.
     */
    public interface NotificationCallback {
        void onNotificationSelect(NotificationItemModel notificationItemModel);

        void onReminderClick(NotificationItemModel notificationItemModel, View v);

        void onDeleteReminderClick(NotificationItemModel notificationItemModel, View v);

        void updateInboxCounter();
    }

}
