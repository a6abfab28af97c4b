/*
 * Hosts VOD playback on tablets: a PlayerDetailController runs the player and detail pane inside
 * the inflated layout, and a TopContentController lists related content beside it. In landscape
 * the list sits in a right-hand panel; in portrait it sits in a right-edge navigation drawer.
 * Static intent builders encode a request type, the content as Gson JSON and related-data extras,
 * which performOnCreateTask decodes using the views found in initializeViews. The shared
 * modelContent field is replaced when a related item is picked or details arrive, and saved across
 * language changes. Orientation and fullscreen changes move the list between panel and drawer, and
 * lifecycle calls are forwarded to detailController.
 */
package com.obteria.kplus.activity.vod;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityLogin;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.interfaces.IOnClickItem;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.model.vod.ModelThematicGroup;
import com.obteria.kplus.model.vod.VODRestCallback;
import com.obteria.kplus.model.vod.get.ContentItemResponse;
import com.obteria.kplus.moengage.notification.UnReadMessage;
import com.obteria.kplus.otto.BSSNotificationEvent;
import com.obteria.kplus.otto.ForceLogoutEvent;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.vod.VODRestClientManager;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.view.PlayerController;
import com.obteria.kplus.view.PlayerDetailController;
import com.obteria.kplus.view.TopContentController;
import com.squareup.otto.Subscribe;

/*
       ActivityPlayerTablet
       Activity which hosts the VOD player on tablets, with the related content list beside it
 */
public class ActivityPlayerTablet extends ActivityBaseVODTablet {

    /**
     * Request types are stored under EXTRA_REQUEST_TYPE and decide how performOnCreateTask reads
     * the related-data extras and whether a parent title is fetched.
     */
    private static final String TYPE_COLLECTION = "TYPE_COLLECTION";

    private static final String TYPE_THEMATIC_GROUP = "TYPE_THEMATIC_GROUP";
    private static final String TYPE_MAIN_VOD = "TYPE_MAIN_VOD";
    private static final String TYPE_SEARCH = "TYPE_SEARCH";
    /**
     * Holds a ModelContent as Gson JSON, both in launch intents and in the bundle saved by
     * onLanguageChange.
     */
    public static final String EXTRA_MODEL_CONTENT = "EXTRA_MODEL_CONTENT";
    private static final String EXTRA_THEMATIC_GROUP_ID = "EXTRA_THEMATIC_GROUP_ID";
    /**
     * Links the login screen started from onPopupClickYes to the branch in onActivityResult.
     */
    private static final int REQUEST_CODE_LOGIN					= 100;
    public static final String EXTRA_REQUEST_TYPE = "EXTRA_REQUEST_TYPE";
    /**
     * Integer handed to TopContentController with the related value: 2 for collections, 1 for
     * thematic groups with a content id, 3 for search. When absent it reads as -1.
     */
    private static final String EXTRA_RELATED_TYPE = "EXTRA_RELATED_TYPE";
    private static final String EXTRA_RELATED_ID = "EXTRA_RELATED_ID";
    private static final String EXTRA_SEARCH_QUERY = "EXTRA_SEARCH_QUERY";
    public static final String EXTRA_PARENT_CONTENT_ID = "EXTRA_PARENT_CONTENT_ID";

    private PlayerDetailController detailController;
    private ViewGroup mainContentView;
    private ViewGroup rightContentView;
    private View playerParent;
    /**
     * Content currently shown. It is replaced by related-item clicks and detail responses, and
     * serialized by onLanguageChange.
     */
    private ModelContent modelContent;
    private String navigationTitle;

    private View viewContentDetail;
    private DrawerLayout drawerLayout;
    private TopContentController topContentController;
    private ViewGroup drawerContentView;
    private View viewNavigationDrawer;

    /**
     * Toggles the right drawer holding the related list. The icon is only shown in portrait.
     */
    View.OnClickListener hamburgerIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (drawerLayout.isDrawerOpen(viewNavigationDrawer)) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer(viewNavigationDrawer, true);
            }
        }
    };


    @Override
    protected void initializeViews() {
        super.initializeViews();
        ViewGroup mainContentParent = (ViewGroup) findViewById(R.id.activity_vod_tablet_main_content);
        // inflate with a non-null root attaches the layout to that root and returns the root, so
        // playerParent is the main content container itself, not the inflated child.
        playerParent = LayoutInflater.from(this).inflate(R.layout.tablet_activity_player, mainContentParent);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A scrim colour of 0 is fully transparent, so the player is not dimmed while the drawer
        // is open.
        drawerLayout.setScrimColor(0);
        // Shadow on the END edge to match the right-hand drawer.
        drawerLayout.setDrawerShadow(R.drawable.nav_bar_shadow, GravityCompat.END);
        viewNavigationDrawer = findViewById(R.id.navigation_drawer_right);
        viewContentDetail = findViewById(R.id.content_detail);
        drawerContentView = (ViewGroup)findViewById(R.id.navigation_drawer_right_content);

        rightContentView = (ViewGroup) findViewById(R.id.main_content_right);
        mainContentView  = (ViewGroup)findViewById(R.id.main_content_parent_container);
    }

    /**
     * Collection launch: the related list is keyed by type 2 and collectionContentId, and
     * parentContentId lets performOnCreateTask fetch the parent's title for the header. Like each
     * builder, it clears the stored playback position as soon as the intent is built, even if the
     * intent is never started.
     */
    public static Intent getIntentForCollection(Context context, ModelContent modelContent, String navigationTitle, long parentContentId, long collectionContentId) {
        Intent intent = new Intent(context, ActivityPlayerTablet.class);
        intent.putExtra(EXTRA_REQUEST_TYPE, TYPE_COLLECTION);
        intent.putExtra(EXTRA_MODEL_CONTENT, new Gson().toJson(modelContent));
        intent.putExtra("EXTRA_NAVIGATION_TITLE", navigationTitle);
        intent.putExtra(EXTRA_RELATED_TYPE, 2);
        intent.putExtra(EXTRA_RELATED_ID, collectionContentId);
        intent.putExtra(EXTRA_PARENT_CONTENT_ID, parentContentId);

        //clear any stored vod playback position
        SessionManager.getInstance().clearVodPlaybackPosition();

        return intent;
    }

    /**
     * The group id lets performOnCreateTask swap the header for the group's name. The related type
     * 1 is only added when randomContentId is not -1; otherwise the type reads back as -1, while
     * the id is still stored.
     */
    public static Intent getIntentForPlayerForThematicGroup(Context context, ModelContent modelContent, String navigationTitle, long selectedThematicGroupId, long randomContentId) {
        Intent playerIntent = new Intent(context, ActivityPlayerTablet.class);
        playerIntent.putExtra(EXTRA_REQUEST_TYPE, TYPE_THEMATIC_GROUP);
        playerIntent.putExtra(EXTRA_MODEL_CONTENT, new Gson().toJson(modelContent));
        playerIntent.putExtra("EXTRA_NAVIGATION_TITLE", navigationTitle);
        playerIntent.putExtra(EXTRA_THEMATIC_GROUP_ID, selectedThematicGroupId);
        playerIntent.putExtra(EXTRA_RELATED_ID, randomContentId);

        if (randomContentId != -1) {
            playerIntent.putExtra(EXTRA_RELATED_TYPE, 1);
        }

        //clear any stored vod playback position
        SessionManager.getInstance().clearVodPlaybackPosition();

        return playerIntent;
    }

    /**
     * No related extras are set, so performOnCreateTask hands TopContentController the pair (-1,
     * "-1").
     */
    public static Intent getIntentForMainVOD(Context context, ModelContent modelContent, String navigationTitle) {
        Intent playerIntent = new Intent(context, ActivityPlayerTablet.class);
        playerIntent.putExtra(EXTRA_REQUEST_TYPE, TYPE_MAIN_VOD);
        playerIntent.putExtra(EXTRA_MODEL_CONTENT, new Gson().toJson(modelContent));
        playerIntent.putExtra("EXTRA_NAVIGATION_TITLE", navigationTitle);

        //clear any stored vod playback position
        SessionManager.getInstance().clearVodPlaybackPosition();
        return playerIntent;
    }

    /**
     * Search is the only request whose related value is the query text instead of a stringified
     * id.
     */
    public static Intent getIntentForSearch(Context context, ModelContent modelContent, String navigationTitle, String searchQuery) {
        Intent playerIntent = new Intent(context, ActivityPlayerTablet.class);
        playerIntent.putExtra(EXTRA_REQUEST_TYPE, TYPE_SEARCH);
        playerIntent.putExtra(EXTRA_MODEL_CONTENT, new Gson().toJson(modelContent));
        playerIntent.putExtra("EXTRA_NAVIGATION_TITLE", navigationTitle);

        playerIntent.putExtra(EXTRA_RELATED_TYPE, 3);
        playerIntent.putExtra(EXTRA_SEARCH_QUERY, searchQuery);


        //clear any stored vod playback position
        SessionManager.getInstance().clearVodPlaybackPosition();
        return playerIntent;
    }

   @Override
   protected void performOnCreateTask() {
        super.performOnCreateTask();

       // A bundle saved by onLanguageChange takes precedence over the intent, so content picked
       // from the related list stays selected after the language-driven recreation.
       Bundle bundle = SessionManager.getInstance().getInstanceStateBundle(this);
       if (bundle != null) {
           String modelJson = bundle.getString(EXTRA_MODEL_CONTENT);
           modelContent = new Gson().fromJson(modelJson, ModelContent.class);
       }
       Bundle extras = getIntent().getExtras();
       // Expects a launch from one of the builders above, which always put extras. The title read
       // here may be overridden below.
       this.navigationTitle = extras.getString("EXTRA_NAVIGATION_TITLE");

        // Non-thematic launches read -1 here; when the lookup does return a group, its name
        // replaces the navigation title.
        long thematicGroupId = extras.getLong(EXTRA_THEMATIC_GROUP_ID, -1);
        ModelThematicGroup modelThematicGroup = UtilityCommon.getThematicAccordingToLanguage(thematicGroupId);
        if (modelThematicGroup != null) {
            this.navigationTitle = modelThematicGroup.getName();
        }

        String requestType = extras.getString(EXTRA_REQUEST_TYPE);
        // Collections ask for the parent's details asynchronously; on success the second header
        // title is overwritten with the parent's title.
        if (TYPE_COLLECTION.equals(requestType)) {
            //request the parent content to show its title in the header
            long parentContentId = extras.getLong(EXTRA_PARENT_CONTENT_ID, -1);
            if (parentContentId != -1) {
                requestParentContentDetail(parentContentId);
            }
        }

        // Example: a search for "news" gives (3, "news"), and a collection with id 42 gives (2,
        // "42").
        int relatedDataType = extras.getInt(EXTRA_RELATED_TYPE, -1);
        String relatedDataValue;
        if (TYPE_SEARCH.equals(requestType)) {
            relatedDataValue = extras.getString(EXTRA_SEARCH_QUERY);
        } else {
            long relatedId = extras.getLong(EXTRA_RELATED_ID, -1);
            relatedDataValue = String.valueOf(relatedId);
        }

        // Only falls back to the intent's JSON when no saved bundle supplied the content.
        if (modelContent == null) {
            String json = extras.getString(EXTRA_MODEL_CONTENT);
            modelContent = new Gson().fromJson(json, ModelContent.class);
        }
        setHeaderTitles(modelContent.getTitle(), navigationTitle);

       // On a related item click, the shared content is swapped, the header refreshed, the detail
       // controller reloaded with the new id and the list's highlighted item moved. The selection
       // is then tracked using the default title.
       IOnClickItem clickItem = new IOnClickItem() {
           @Override
           public void onClickItem(int position, Object data) {
             //on top content item click
               modelContent = (ModelContent) data;
               long contentID = modelContent.getContentId();

               String movieTitle = modelContent.getTitle();

               setHeaderTitles(movieTitle, navigationTitle);
               detailController.loadContent(contentID);

               topContentController.setSelectedContentId(modelContent.getContentId());

               GoogleAnalyticsManager.trackTopContentSelection(modelContent.getDefaultTitle());
           }
       };
        // Starts with the launched content marked as selected in the related list.
        topContentController = new TopContentController(this, clickItem, modelContent.getContentId());
        topContentController.setDataTypeAndValue(new Pair<Integer, String>(relatedDataType, relatedDataValue));

       // Portrait puts the list in the drawer and hides the right panel. Landscape shows the
       // panel, and the drawer is closed and locked so it cannot be swiped open over it.
       if (UtilityCommon.isTabletPortrait()) {
           UtilityCommon.hideView(rightContentView);
           topContentController.showInContainer(drawerContentView);
       } else {
           UtilityCommon.showView(rightContentView);
           topContentController.showInContainer(rightContentView);
           drawerLayout.closeDrawers();
           lockRightNavigationDrawer();
       }

        // Entering fullscreen hides the toolbar, menu, detail view and both list containers, and
        // locks the drawer. Leaving restores them and calls handleConfigChange(true), so the
        // layout matches the current orientation without the drawer opening by itself.
        PlayerController.PlayerFullScreenChangeListener playerFullScreenChangeListener = (controller, fullScreen, isByUser) -> {
            immersiveMode(fullScreen);
            if (fullScreen) {
                hideToolBar();
                drawerLayout.closeDrawer(viewNavigationDrawer, false);
                lockRightNavigationDrawer();
                UtilityCommon.hideView(viewContentDetail);
                UtilityCommon.hideView(drawerContentView);
                UtilityCommon.hideView(rightContentView);

                hideMenu();
            } else {
                showToolBar();
                UtilityCommon.showView(viewContentDetail);

                showMenu();
                handleConfigChange(true);
            }
        };

        intializeImmersiveMode();

        // Keeps modelContent in step with the loaded details so a later language change saves the
        // latest content. The second header title is passed as null.
        PlayerDetailController.ContentResponseListener contentResponseListener = new PlayerDetailController.ContentResponseListener() {
            @Override
            public void onContentResponse(ModelContent responseContent) {
                modelContent = responseContent;
                setHeaderTitles(modelContent.getTitle(), null);
            }
        };
        detailController = new PlayerDetailController(this, playerParent, modelContent.getContentId(), contentResponseListener, playerFullScreenChangeListener);

        // No builder here sets "from_source", so unless the caller added it the controller
        // receives null.
        String source_from = getIntent().getExtras().getString("from_source");
        detailController.setSourceFrom(source_from);


        // Only the initial state; handleConfigChange shows or hides the icon on later rotations.
        if (UtilityCommon.isTabletPortrait()) {
            showHamburgerIcon(hamburgerIconClickListener);
        }
    }

     /**
      * Used only for collections to title the header with the parent. A failure is ignored, so the
      * header keeps the navigation title.
      */
     private void requestParentContentDetail(long parentContentId) {
        VODRestClientManager.getInstance().getContentDetail(parentContentId, new VODRestCallback<ContentItemResponse>() {
            @Override
            public void onSuccess(@NonNull ContentItemResponse contentResponse) {
                ModelContent modelParent = contentResponse.getContent();
                setHeaderTitles(null, modelParent.getTitle());
            }

            @Override
            public void onFail(@NonNull ModelError modelError) {

            }
        });
    }

    @Override
    protected void onLanguageChange() {
        // Read back by performOnCreateTask, before the intent's content, when the activity is
        // recreated.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MODEL_CONTENT, new Gson().toJson(modelContent));
        SessionManager.getInstance().setInstanceStateBundle(this, bundle);
        super.onLanguageChange();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rotations during fullscreen are skipped here; leaving fullscreen calls
        // handleConfigChange(true) to catch up with the orientation.
        if (! isInImmersiveMode()) {
            handleConfigChange(false);
        }
    }
    /**
     * Moves the related list to suit the current orientation. The flag only decides whether
     * portrait auto-opens the drawer: after a real rotation it opens 250 ms later, but not when
     * leaving fullscreen.
     */
    public void handleConfigChange(boolean FromExitingFullScreen) {
        if (UtilityCommon.isTabletPortrait()) {
            unlockRightNavigationDrawer();

            if (!FromExitingFullScreen) {
                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.openDrawer(viewNavigationDrawer, true);
                    }
                }, 250);
            }

            // The list is re-hosted in the drawer and the drawer container is shown again, since
            // entering fullscreen hid it.
            topContentController.showInContainer(drawerContentView);
            UtilityCommon.hideView(rightContentView);
            UtilityCommon.showView(drawerContentView);

            showHamburgerIcon(hamburgerIconClickListener);
        } else {
            // Closed without animation and locked, because in landscape the list lives in the
            // right panel instead.
            drawerLayout.closeDrawer(viewNavigationDrawer, false);
            lockRightNavigationDrawer();

            hideHamburgerIcon();

            topContentController.showInContainer(rightContentView);

            //set weight again
            UtilityCommon.showView(rightContentView);

            // Width 0 with a weight makes LinearLayout split the row between the two panes by the
            // two integer resources, restoring the side-by-side proportions.
            LinearLayout.LayoutParams rightContentViewParams =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
                    UtilityCommon.getIntegerValue(R.integer.fragment_live_tv_container_second_weight));
            rightContentView.setLayoutParams(rightContentViewParams);

            LinearLayout.LayoutParams mainContentViewParam =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
                            UtilityCommon.getIntegerValue(R.integer.fragment_live_tv_container_first_weight));
            mainContentView.setLayoutParams(mainContentViewParam);
        }

        // Tracked on both orientation paths, including the one from leaving fullscreen.
        GoogleAnalyticsManager.trackPlayerOrientation(UtilityCommon.isTabletPortrait());
    }

    /**
     * Locked closed means the drawer cannot be opened by swiping, only by code after unlocking.
     */
    private void lockRightNavigationDrawer() {
        if (viewNavigationDrawer != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, viewNavigationDrawer);
        }
    }

    private void unlockRightNavigationDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, viewNavigationDrawer);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. It then lets the detail controller leave immersive
        // mode, and only when that returns false does the activity handle back normally.
        if (drawerLayout.isDrawerOpen(viewNavigationDrawer)) {
            drawerLayout.closeDrawers();
        } else {
            if(!detailController.backFromImmersive()) {
            super.onBackPressed();}}
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with registerOtto in onResume, so the detail controller only receives bus events
        // while in the foreground. isFinishing lets it tell leaving from a temporary pause.
        detailController.unregisterOtto();
        detailController.onPause(isFinishing());
    }
    /**
     * Called from onDestroy to stop the detail controller.
     */
    public void closePlayer()
    {
        detailController.onStop();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Registration must precede onResume's work to match the unregister in onPause.
        detailController.registerOtto();
        detailController.onResume();

        GoogleAnalyticsManager.trackScreenVODPlayer();
    }


    @Override
    protected void onStart() {
        super.onStart();

        detailController.onStart();

    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the login request started from onPopupClickYes is handled; the detail controller is
        // told the login flow ended whatever the result code.
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                detailController.onLoginResponse();
                break;
        }
    }

    //region ******************** Otto ********************
    @Override
    protected void registerOtto() {
        // Registers this activity's own subscribers (BSS notifications, forced logout, unread
        // counts), separate from the detail controller's registration.
        OttoBusManager.getInstance().register(this);
    }

    @Override
    protected void unregisterOtto() {
        OttoBusManager.getInstance().unregister(this);
    }

    @Subscribe
    public void onBSSNotificationEvent(BSSNotificationEvent bssNotificationEvent) {
        showBSSNotification();
    }

    @Subscribe
    public void onForceLogoutEvent(ForceLogoutEvent event) {
        // Playback is stopped through onError with an empty message before the logout popup. The
        // event is stored as the popup tag so onPopupClickOk can recognise it.
        detailController.onError("");

        if (popupContainer != null) {
            popupContainer.setTag(event);
            displayPopupWithMessageOk(event.getMessage());
        }
    }
    //endregion

    //region ******************** Popup ********************
    @Override
    protected void onPopupClickYes() {
        super.onPopupClickYes();

        // "from" is set to "VOD" for the login screen, and the result returns through
        // REQUEST_CODE_LOGIN.
        Intent loginIntent = new Intent(ActivityPlayerTablet.this, ActivityLogin.class);
        loginIntent.putExtra("from", "VOD");
        startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
    }

    @Override
    protected void onPopupClickNo() {
        super.onPopupClickNo();
        // Declining login notifies the detail controller the same way as returning from the login
        // screen.
        detailController.onLoginResponse();
    }

    @Override
    protected void onPopupClickOk() {
        super.onPopupClickOk();

        // Only a popup tagged with a ForceLogoutEvent restarts the app from the splash screen;
        // other OK popups just close.
        if (popupContainer != null && popupContainer.getTag() instanceof ForceLogoutEvent) {
            startApplicationFromSplash();
        }
    }
    //endregion


    @Subscribe
    public void getCount(UnReadMessage countMessage) {
        // Null guard so a missing message does not reset the inbox badge.
        if (countMessage != null) {
            updateInboxCounter(countMessage.getCount());
        }
    }

    @Override
    protected void onDestroy() {
        // The player is stopped after the base teardown, and the VOD passcode session is cleared
        // so it does not outlive this screen.
        super.onDestroy();
        closePlayer();
        UtilityCommon.clearPasscodeSessionForVodPlayer();
    }
}
