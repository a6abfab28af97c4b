// Stand-in for the MoEngage inbox add-on's com.moengage.addon.inbox.InboxManager: holds the app's
// inbox adapter, which makes and binds the rows of the stored messages.
package com.moengage.addon.inbox;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class InboxManager {

    private static final InboxManager INSTANCE = new InboxManager();
    private InboxAdapter inboxAdapter;

    public static InboxManager getInstance() {
        return INSTANCE;
    }

    public InboxAdapter getInboxAdapter() {
        return inboxAdapter;
    }

    public void setInboxAdapter(InboxAdapter adapter) {
        inboxAdapter = adapter;
    }

    /** A stored message: its row id and its payload. */
    public static class InboxMessage {
        public long _id;
        public String msg_details;
        public long gtime;
    }

    /** The views of a row and the message it shows. */
    public static class ViewHolder {
        public InboxMessage inboxMessage;
    }

    /** Makes and binds the inbox rows. */
    public abstract static class InboxAdapter<T extends ViewHolder> {
        public abstract View newView(Context context, Cursor cursor, ViewGroup parent, LayoutInflater layoutInflater);

        public abstract void bindData(T holder, Context context, Cursor cursor);

        public abstract boolean onItemClick(View view, Context context);

        public abstract T getViewHolder(View convertView);
    }
}
