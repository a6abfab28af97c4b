/*
 * Inflates a content layout into itself when constructed and sets the list to a linear layout
 * manager. Callers fill the title and list through the getters, and the show and hide methods
 * switch the loading and retry overlays by visibility.
 */
package com.obteria.kplus.view;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.utility.UtilityCommon;

/**
 * Player content view showing Top Contents
 */
public class ViewTopContents extends LinearLayout {

    private TextView title;
    private View loading;
    private View retryContainer;

    // list of top contents
    private RecyclerView recyclerView;

    public ViewTopContents(Context context) {
        super(context);
        initialize();
    }

    public ViewTopContents(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }


    public ViewTopContents(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Every constructor calls this, so all fields are set before any getter or show or hide method
     * can run.
     */
    private void initialize() {
        // Inflated with no parent, so the match-parent params set below are what make it fill this
        // view.
        View view = inflate(getContext(), R.layout.top_content_player_layout, null);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(param);
        addView(view);
        title = view.findViewById(R.id.title_text_view);
        loading = view.findViewById(R.id.loading_container);
        loading.setBackgroundColor(UtilityCommon.getColorValue(R.color.white));
        retryContainer = view.findViewById(R.id.retry_container);
        recyclerView = view.findViewById(R.id.recycler_view);
        // The layout manager uses its default vertical orientation; no adapter is set here, so
        // callers attach one through getRecyclerView.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public TextView getTitle() {
        return title;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void showLoading() {
        loading.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loading.setVisibility(GONE);
    }

    /**
     * Each call replaces the button's previous listener, so only the latest one runs, and the
     * container stays shown until hideRetry.
     */
    public void showRetry(OnClickListener onClickListener) {
        (retryContainer.findViewById(R.id.retry_button)).setOnClickListener(onClickListener);
        retryContainer.setVisibility(VISIBLE);
    }

    public void hideRetry() {
        retryContainer.setVisibility(GONE);
    }
}
