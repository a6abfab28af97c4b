// Stand-in for the MoEngage inbox add-on's com.moengage.addon.inbox.InboxFragment: a list of the
// stored push messages (MoEDataContract), rows made by the InboxManager's adapter, and an empty
// view. Its views carry the app's ids "MOEInboxList" and "emptyBox". The list follows the store's
// changes (new messages, messages read) while the view exists.
package com.moengage.addon.inbox;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.moe.pushlibrary.providers.MoEDataContract;

public class InboxFragment extends Fragment {

    private ListView listView;
    private MessagesAdapter messagesAdapter;
    private ContentObserver storeObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        listView = new ListView(context);
        listView.setId(context.getResources().getIdentifier("MOEInboxList", "id", context.getPackageName()));
        TextView emptyView = new TextView(context);
        emptyView.setId(context.getResources().getIdentifier("emptyBox", "id", context.getPackageName()));
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setEmptyView(emptyView);
        messagesAdapter = new MessagesAdapter(context, query(context));
        listView.setAdapter(messagesAdapter);
        storeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                messagesAdapter.changeCursor(query(context));
            }
        };
        context.getApplicationContext().getContentResolver().registerContentObserver(MoEDataContract.MessageEntity.getContentUri(context), true, storeObserver);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InboxManager.InboxAdapter adapter = InboxManager.getInstance().getInboxAdapter();
                if (adapter != null) {
                    adapter.onItemClick(view, view.getContext());
                }
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (storeObserver != null) {
            requireContext().getApplicationContext().getContentResolver().unregisterContentObserver(storeObserver);
            storeObserver = null;
        }
        messagesAdapter.changeCursor(null);
    }

    private static Cursor query(Context context) {
        try {
            return context.getContentResolver().query(MoEDataContract.MessageEntity.getContentUri(context), null, null, null, "gtime DESC");
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static class MessagesAdapter extends CursorAdapter {
        MessagesAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = InboxManager.getInstance().getInboxAdapter().newView(context, cursor, parent, LayoutInflater.from(context));
            return view;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void bindView(View view, Context context, Cursor cursor) {
            InboxManager.InboxAdapter adapter = InboxManager.getInstance().getInboxAdapter();
            InboxManager.ViewHolder holder = adapter.getViewHolder(view);
            InboxManager.InboxMessage message = new InboxManager.InboxMessage();
            message._id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            message.msg_details = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
            message.gtime = cursor.getLong(cursor.getColumnIndexOrThrow("gtime"));
            holder.inboxMessage = message;
            view.setTag(holder);
            adapter.bindData(holder, context, cursor);
        }
    }
}
