/*
 * Shows a content collection as a grid. onCreate reads the content id and title from the launching
 * Intent and sets up the toolbar. It then asks CommonHelpers.getContent for that id. The callback
 * parses the body into a JSONObject and posts CollectionRunnable, CollectionErrorRunnable or
 * CollectionFailureRunnable to the UI thread. showCollection turns such an object into a
 * CollectionAdapter on recyclerView, which onCreate assigns before the request is issued.
 */
package com.mivelio.kpluslite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.main.core.BackArrowListener;
import app.main.core.CollectionErrorRunnable;
import app.main.core.CollectionFailureRunnable;
import app.main.core.CollectionRunnable;
import app.main.core.model.CollectionItem;
import app.main.core.ui.adapter.CollectionAdapter;

import com.google.gson.Gson;
import com.obteria.kplus.R;

import androidx.appcompat.app.AppCompatActivity;

import internal.shared.base.util.CommonHelpers;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodCollectionActivity extends AppCompatActivity {

    /**
     * Public so that the static showCollection can reach these views through the activity it is
     * given.
     */
    public RecyclerView recyclerView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vod_collection);

        Intent intent = getIntent();
        String contentId = intent.getStringExtra("content_id");
        String contentTitle = intent.getStringExtra("content_title");

        TextView toolbarTitleView = findViewById(R.id.id_toolbar_title);
        // A missing content_title extra falls back to the fixed label VOD.
        toolbarTitleView.setText(contentTitle != null ? contentTitle : "VOD");
        findViewById(R.id.kplus_logo_image_view).setVisibility(View.VISIBLE);
        findViewById(R.id.id_back_arrow_toolbar_image_view).setOnClickListener(new BackArrowListener(this));

        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        // The callback can arrive after the user has left the screen, so each branch checks the
        // activity is alive before touching it.
        CommonHelpers.getContent(contentId, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                Activity activity = VodCollectionActivity.this;
                if (!AppUtils.isActivityAlive(activity)) {
                    return;
                }

                // Stays null when reading the body throws IOException or the text is not a JSON
                // object, which selects the error runnable below.
                JSONObject obj = null;

                try {
                    String body = response.body().string();
                    obj = new JSONObject(body);
                } catch (JSONException | IOException error) {
                    error.printStackTrace();
                }

                // A body that did not parse gets the error dialog, a parsed one the grid.
                if (obj == null) {
                    activity.runOnUiThread(new CollectionErrorRunnable(VodCollectionActivity.this, activity));
                } else {
                    activity.runOnUiThread(new CollectionRunnable(VodCollectionActivity.this, obj));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Activity activity = VodCollectionActivity.this;
                if (AppUtils.isActivityAlive(activity)) {
                    activity.runOnUiThread(new CollectionFailureRunnable(VodCollectionActivity.this, activity));
                }
            }
        });
    }

    /**
     * Expects data.title and data.collection; a missing key throws JSONException to the caller,
     * while a null object is ignored. Gson maps each element of collection to a CollectionItem.
     */
    public static void showCollection(VodCollectionActivity activity, JSONObject obj) throws JSONException {
        if (obj == null) {
            return;
        }

        JSONObject data = obj.getJSONObject("data");
        String title = data.getString("title");
        JSONArray items = data.getJSONArray("collection");
        CollectionItem[] itemArray = new Gson().fromJson(items.toString(), CollectionItem[].class);
        CollectionAdapter collectionAdapter = new CollectionAdapter(activity, title, itemArray);
        activity.recyclerView.setAdapter(collectionAdapter);

        RecyclerView.LayoutManager layoutManager;
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT, which gives two columns; any other
        // value, landscape included, gives four.
        if (activity.getResources().getConfiguration().orientation == 1) {
            layoutManager = new GridLayoutManager(activity, 2);
        } else {
            layoutManager = new GridLayoutManager(activity, 4);
        }

        activity.recyclerView.setLayoutManager(layoutManager);
    }
}
