/*
 * Shows the detail page for one VOD item and prepares its playback. onCreate resolves a content id
 * from a deep link or Intent extras and keeps contentView hidden while loading. It then requests
 * the item through CommonHelpers.getContent; a parsed response goes to bindDetail on the UI
 * thread, and a failure shows a blocking dialog. bindDetail fills the thumbnail, text, genre and
 * people views and picks a stream and Widevine license URL for the play button. It then fills
 * seasonRecyclerView from a season collection via SeasonCallback or from genre items loaded by
 * ItemsLoader; bindSeasonCollection binds a collection response into that same list.
 */
package com.mivelio.kpluslite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.main.core.ItemsLoader;
import app.main.core.PlayClickListener;
import app.main.core.SeasonCallback;
import app.main.core.model.CollectionItem;
import app.main.core.model.ItemRepository;
import app.main.core.ui.adapter.ContentAdapter;
import app.main.core.ui.adapter.CollectionAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import internal.app.core.ui.RetryDialogOption;
import internal.shared.base.util.CommonHelpers;

import com.google.gson.Gson;
import com.obteria.kplus.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VodDetailActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Public and assigned once in onCreate so the static bind methods can write to these views;
     * findViewById leaves a field null when the layout has no such id.
     */
    public View contentView;
    public ProgressBar progressBar;
    public ImageView thumbImage;
    public TextView titleView;
    public TextView descriptionView;
    public TextView genreView;
    public AppCompatImageButton playButton;
    public TextView toolbarTitleView;
    public RecyclerView seasonRecyclerView;

    /**
     * Uses the same data.title and data.collection shape as the collection screen, but always two
     * columns and into seasonRecyclerView; a null object is ignored and a missing key throws
     * JSONException.
     */
    public static final void bindSeasonCollection(VodDetailActivity activity, JSONObject obj) throws JSONException {
        if (obj == null) {
            return;
        }

        JSONObject data = obj.getJSONObject("data");
        String title = data.getString("title");
        JSONArray items = data.getJSONArray("collection");
        CollectionItem[] itemArray = new Gson().fromJson(items.toString(), CollectionItem[].class);
        CollectionAdapter collectionAdapter = new CollectionAdapter(activity, title, itemArray);
        activity.seasonRecyclerView.setAdapter(collectionAdapter);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, 2);

        activity.seasonRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_vod_detail);
        this.seasonRecyclerView = (RecyclerView)this.findViewById(R.id.recyclerViewSeason);
        // Hidden until the response has been bound, so an empty page does not show while loading.
        View contentView = this.findViewById(R.id.contentView);
        this.contentView = contentView;
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }

        this.progressBar = (ProgressBar)this.findViewById(R.id.progressBar);
        this.thumbImage = (ImageView)this.findViewById(R.id.imgThumb);
        this.titleView = (TextView)this.findViewById(R.id.tvTitle);
        this.descriptionView = (TextView)this.findViewById(R.id.tvDesc);
        this.genreView = (TextView)this.findViewById(R.id.tvGenre);
        this.playButton = (AppCompatImageButton)this.findViewById(R.id.btnPlay);
        TextView toolbarTitleView = (TextView)this.findViewById(R.id.id_toolbar_title);
        this.toolbarTitleView = toolbarTitleView;
        if (toolbarTitleView != null) {
            toolbarTitleView.setText("VOD");
        }

        View imageView = this.findViewById(R.id.kplus_logo_image_view);
        Intrinsics.checkNotNullExpressionValue(imageView, "findViewById<View>(R.id.kplus_logo_image_view)");
        imageView.setVisibility(View.VISIBLE);
        View backArrow = this.findViewById(R.id.id_back_arrow_toolbar_image_view);
        // Calls PlayerExitHandler.onExit before closing the screen.
        backArrow.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                PlayerExitHandler.onExit();
                finish();
            }
        }));


        Intent intent = this.getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        String contentId = null;
        CharSequence railTitle = null;

        // Deep links carry the content id and the title as query parameters
        if (Intrinsics.areEqual("android.intent.action.VIEW", intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                contentId = uri.getQueryParameter("content_id");
                railTitle = uri.getQueryParameter("rail_title");
            }
        }

        // The extras are used whenever the deep link gave no id or an empty one, and they then
        // replace the title too. A link carrying only rail_title therefore ends up with the
        // rail_title extra, which may be null.
        if (contentId == null || contentId.length() == 0) {
            contentId = intent.getStringExtra("content_id");
            railTitle = intent.getStringExtra("rail_title");
        }

        // A null or empty title keeps the VOD label set above.
        if (railTitle != null && railTitle.length() != 0) {
            TextView toolbarTitles = this.toolbarTitleView;
            if (toolbarTitles != null) {
                toolbarTitles.setText(railTitle);
            }
        }

        // contentId is passed on as resolved, possibly null; the body is parsed in the callback
        // and only view work is posted to the UI thread.
        CommonHelpers.getContent(contentId, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                Activity activity = VodDetailActivity.this;
                if (!AppUtils.isActivityAlive(activity)) {
                    return;
                }

                // Null when the body cannot be read or is not a JSON object.
                JSONObject obj = null;

                try {
                    String body = response.body().string();
                    obj = new JSONObject(body);
                } catch (JSONException | IOException error) {
                    error.printStackTrace();
                }

                // On a parse failure, a non-cancelable dialog whose only button goes back is shown
                // instead, on the UI thread.
                if (obj != null) {
                    JSONObject finalObj = obj;
                    activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            // Checked again because the activity can finish between posting this
                            // runnable and running it.
                            if (!AppUtils.isActivityAlive(VodDetailActivity.this)) {
                                return;
                            }
                            try {
                                // The content is made visible before bindDetail runs. If
                                // bindDetail throws JSONException for a missing key, the hide step
                                // below is skipped and the progress bar keeps showing over partly
                                // filled views.
                                View contentView = VodDetailActivity.this.contentView;
                                if (contentView != null) {
                                    contentView.setVisibility(View.VISIBLE);
                                }

                                bindDetail(VodDetailActivity.this, finalObj);

                                ProgressBar progressBar = VodDetailActivity.this.progressBar;
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            } catch (JSONException error) {
                                error.printStackTrace();
                            }

                        }
                    });
                } else activity.runOnUiThread(() -> {
                    if (!AppUtils.isActivityAlive(activity)) {
                        return;
                    }
                    Dialog dialog =
                        CommonHelpers.getDialog(activity, 0, null,
                            getString(R.string.api_load_error),
                            new RetryDialogOption(2, "Quay lại", new View.OnClickListener() {
                                public final void onClick(View it) {
                                    if (AppUtils.isActivityAlive(activity)) {
                                        activity.onBackPressed();
                                    }
                                }
                            })
                        );
                    dialog.setCancelable(false);
                    dialog.show();
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(e, "e");
                VodDetailActivity activity = VodDetailActivity.this;
                // Shows the same dialog as a parse failure. It is not cancelable, so the only way
                // out is the button, which calls onBackPressed when the activity is still alive.
                if (AppUtils.isActivityAlive(activity)) activity.runOnUiThread(() -> {
                    if (!AppUtils.isActivityAlive(activity)) {
                        return;
                    }
                    Dialog dialog =
                        CommonHelpers.getDialog(activity, 0, null,
                            getString(R.string.api_load_error),
                            new RetryDialogOption(2, "Quay lại", new View.OnClickListener() {
                                public final void onClick(View it) {
                                    if (AppUtils.isActivityAlive(activity)) {
                                        activity.onBackPressed();
                                    }
                                }
                            })
                        );

                    dialog.setCancelable(false);
                    dialog.show();
                });
            }
        });
    }

    /**
     * Reads data.backDropPath, data.title and data.description unconditionally, so any one missing
     * throws JSONException to the caller; genres, people, purchase options and season are
     * optional.
     */
    public static final void bindDetail(VodDetailActivity activity, JSONObject obj) throws JSONException {
        String thumbUrl;
        String consumerUrl;
        String licenseUrl;

        if (obj == null) {
            return;
        }

        JSONObject data = obj.getJSONObject("data");
        thumbUrl = data.getString("backDropPath");
        // The size parameters follow '&' when the URL already has a query
        RequestBuilder<Drawable> drawableRequest = Glide.with(activity)
            .load(thumbUrl + (
                StringsKt.indexOf(thumbUrl, "?", 0, false) >= 0
                ? "&"
                : "?") + "w=720&h=405&orientation=landscape");
        ImageView thumbImage = activity.thumbImage;
        Intrinsics.checkNotNull(thumbImage);

        drawableRequest.into(thumbImage);
        TextView titleView = activity.titleView;
        Intrinsics.checkNotNull(titleView);
        titleView.setText(data.getString("title"));
        TextView descView = activity.descriptionView;
        Intrinsics.checkNotNull(descView);
        descView.setText(data.getString("description"));

        // Stays empty when there are no genres, which later rules out the genre list as a
        // fallback.
        String genreId = "";

        JSONArray genreList = null;

        if (data.has("genres")) {
            genreList = data.getJSONArray("genres");
        }

        if (genreList != null && genreList.length() > 0) {
            ArrayList list = new ArrayList();
            int index = 0;

            for(int length = genreList.length(); index < length; ++index) {
                JSONObject genre = genreList.getJSONObject(index);
                // Overwritten for indexes 0 to 2, so it ends as the third genre's id, or the last
                // one's when there are fewer. Genre ids 5, 7, 9, 11 give "9", and ids 5, 7 give
                // "7".
                if (index <= 2) {
                    genreId = String.valueOf(genre.getInt("id"));
                }
                String title = genre.getString("name");
                list.add(title);
            }

            TextView genreView = activity.genreView;
            Intrinsics.checkNotNull(genreView);
            // Every genre name is shown, not only the first three, joined with bullets, for
            // example Drama • Action.
            genreView.setText(TextUtils.join(" • ", list));
        } else {
            // A missing or empty genres array hides the genre row.
            TextView genreView = activity.genreView;
            Intrinsics.checkNotNull(genreView);
            genreView.setVisibility(View.GONE);
        }

        JSONArray people = null;

        if (data.has("people")) {
            people = data.getJSONArray("people");
        }

        if (people != null && people.length() > 0) {
            ArrayList casts = new ArrayList();
            ArrayList<String> directors = new ArrayList<>();
            int index = 0;

            int cast = people.length();

            // Each entry holds a type and a nested people object with the name. Types other than
            // CAST and DIRECTOR are read but dropped, and a missing key throws JSONException.
            while(index < cast) {
                JSONObject itemJSON = people.getJSONObject(index);
                String type = itemJSON.getString("type");
                JSONObject person = itemJSON.getJSONObject("people");

                String name = person.getString("name");
                if (Intrinsics.areEqual(type, "CAST")) {
                    casts.add(name);
                } else if (Intrinsics.areEqual(type, "DIRECTOR")) {
                    directors.add(name);
                }

                ++index;
            }

            // Each row is only made visible when it has at least one name.
            if (casts.size() > 0) {
                View layoutCast = activity.findViewById(R.id.layoutCast);
                Intrinsics.checkNotNullExpressionValue(layoutCast, "findViewById<View>(R.id.layoutCast)");
                layoutCast.setVisibility(View.VISIBLE);
                View tvCast = activity.findViewById(R.id.tvCast);
                Intrinsics.checkNotNullExpressionValue(tvCast, "tvCast");
                ((TextView)tvCast).setText(TextUtils.join(", ", casts));
            }

            if (directors.size() > 0) {
                View layoutDirector = activity.findViewById(R.id.layoutDirector);
                Intrinsics.checkNotNullExpressionValue(layoutDirector, "findViewById<View>(R.id.layoutDirector)");
                layoutDirector.setVisibility(View.VISIBLE);
                View tvDirector = activity.findViewById(R.id.tvDirector);
                Intrinsics.checkNotNullExpressionValue(tvDirector, "tvDirector");
                ((TextView)tvDirector).setText(TextUtils.join(", ", directors));
            }
        }

        String playTitle = data.getString("title");

        // Both stay null unless the lookup below reaches a rendition; PlayClickListener receives
        // them either way.
        licenseUrl = null;
        consumerUrl = null;

        // Only the first purchase option and its first video content are examined. Any missing key
        // throws, and the catch ends the lookup with whatever was set so far. Reading policyType
        // throws when it is absent even though its value is not kept.
        try {
            JSONArray purchaseOptions = data.getJSONObject("additionalInfoJSON").getJSONArray("purchaseOptions");
            if (purchaseOptions.length() > 0) {
                JSONObject purchase = purchaseOptions.getJSONObject(0);
                purchase.getString("policyType");
                JSONArray videoContents = purchase.getJSONArray("videoContents");
                if (videoContents.length() > 0) {
                    JSONObject contentVideo = videoContents.getJSONObject(0);
                    JSONObject renditions = contentVideo.getJSONObject("renditions");
                    // Prefer the free HD rendition, then HD, then plain DASH
                    JSONObject result =
                        renditions.has("PC_DASH_ENC_FREE_HD")
                            ? renditions.getJSONObject("PC_DASH_ENC_FREE_HD")
                            : null;
                    JSONObject contents = result;
                    // With only PC_DASH_HD and PC_DASH present, PC_DASH_HD is picked; with only
                    // PC_DASH, that one is picked. With none of the three, both URLs stay null.
                    if (result == null) {
                        if (renditions.has("PC_DASH_HD")) {
                            contents = renditions.getJSONObject("PC_DASH_HD");
                        } else {
                            contents = null;
                        }

                        if (contents == null && renditions.has("PC_DASH")) {
                            contents = renditions.getJSONObject("PC_DASH");
                        }
                    }

                    if (contents != null) {
                        // consumerUrl is assigned before the license lookup, so a rendition
                        // without a widevine entry yields a stream URL with a null license URL.
                        String playUrl = contents.getString("consumerUrl");
                        consumerUrl = playUrl;
                        JSONObject licenseUrls = contents.getJSONObject("licenseAcquisitionUrl");

                        String widevine = licenseUrls.getString("widevine");

                        licenseUrl = widevine;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppCompatImageButton playButton = activity.playButton;
        Intrinsics.checkNotNull(playButton);
        playButton.setOnClickListener(new PlayClickListener(activity, consumerUrl, licenseUrl, playTitle));
        // The season row appears when there is a season object or a genre id, even if neither
        // leads to a list below.
        if (data.has("season") || !(genreId.length() == 0)) {
            View layoutSeason = activity.findViewById(R.id.layoutSeason);
            Intrinsics.checkNotNullExpressionValue(layoutSeason, "findViewById<View>(R.id.layoutSeason)");
            layoutSeason.setVisibility(View.VISIBLE);

            String collectionId = "";

            JSONObject season;
            if (data.has("season")) {
                season = data.getJSONObject("season");
                String type = season.getString("type");

                // Only these two types yield a collection id; any other season type falls through
                // to the genre list when a genre id exists.
                if (Intrinsics.areEqual(type, "ContentCollectionSummaryDTO")
                    || Intrinsics.areEqual(type, "ContentCollection")) {
                    String id = season.getString("id");
                    Intrinsics.checkNotNullExpressionValue(id, "season.getString(\"id\")");
                    collectionId = id;
                }
            }

            // Show the season's collection, or else the items of the genre
            if (!(collectionId.length() == 0)) {
                // SeasonCallback receives the response for this collection id.
                CommonHelpers.getContent(collectionId, new SeasonCallback(activity));
            } else if (!(genreId.length() == 0)) {
                // For genreId "9" this is the base from getApiUrl(15) followed by
                // 9/items?size=20&language=vi-VN, asking for 20 items.
                String url = PornApplication.getApiUrl(15)
                    + genreId + "/items?size=20&language=vi-VN";
                // genreId was built from getInt, so parsing it back as an integer always succeeds.
                int layout = Integer.parseInt(genreId);
                ItemRepository repository = new ItemRepository();
                ContentAdapter adapter = new ContentAdapter(activity, "VOD");
                RecyclerView it = activity.seasonRecyclerView;
                Intrinsics.checkNotNull(it);
                it.setAdapter(adapter);
                it = activity.seasonRecyclerView;
                Intrinsics.checkNotNull(it);

                Configuration config = activity.getResources().getConfiguration();
                RecyclerView.LayoutManager layoutManager =  new GridLayoutManager(activity, 2);
                it.setLayoutManager(layoutManager);

                // Launched in the activity's lifecycle scope, so the load is cancelled when the
                // activity is destroyed. ItemsLoader gets the repository, URL, genre number and
                // the adapter already set on the list.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity),
                    EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT,
                    new ItemsLoader(repository, url, layout, adapter, null));
            }
        }
    }
}
