/*
 * Drives a menu list where each Feature becomes a row, and tapping a row selects it, shows its
 * sub-features or sends the user to login first. The view context is captured when rows are
 * created and reused by binding, the popup and the dialogs, so no row may be bound before one has
 * been created. Selection state lives on the Feature objects themselves: clicks clear and set
 * those flags, then notifyDataSetChanged() rebinds every row to repaint icons and colours. On
 * tablets, sub-features open in a reusable popup above the row. Picks reach the host through
 * IMenuItemOnClick, whose view id tells top-level clicks apart from sub-feature clicks.
 */
package com.obteria.kplus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityLogin;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.activity.ActivityParentalControl;
import com.obteria.kplus.activity.vod.ActivityBaseVODTablet;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.model.api.get.app.config.direct.Feature;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.view.dialog.AttemptsExceededDialogFragment;
import com.obteria.kplus.view.dialog.ChangePasscodeDialog;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;

import java.util.List;

public class AdapterMenu extends RecyclerView.Adapter<AdapterMenu.ViewHolder>
        implements ChangePasscodeDialog.OnChangeButtonClickedListener{

    /**
     * Row type codes returned by getItemViewType and matched in onCreateViewHolder to choose a
     * layout.
     */
    public final int NOTIFICATION_MENU = 1;
    public final int BROADCAST_MENU = 2;
    public final int MENU_OTHERS = 0;

    /**
     * Taken from the parent in onCreateViewHolder, not the constructor, so it is null until the
     * first row is created.
     */
    private Context context;

    /**
     * Created on the first sub-feature popup and reused afterwards; its content is rebuilt for
     * each feature.
     */
    private PopupWindow popupWindow;

    private IMenuItemOnClick iOnClickItem;

    private List<Feature> listFeature;
    private MoengageAnalyticsManager moengageAnalyticsManager;
    /**
     * Used only to launch the parental control screen; the other dialogs and intents use context
     * instead.
     */
    private Context activityContext;
    /**
     * Screen code passed to the parental control screen when the change-passcode dialog's button
     * is pressed.
     */
    private final int FOR_CHANGE_PASSCODE = 2;
    private final String SCREEN_CODE = "SCREEN_CODE";
    private ChangePasscodeDialog changePassDialog;

    public AdapterMenu(IMenuItemOnClick iOnClickItem, List<Feature> listFeature , Context activityContext) {
        this.iOnClickItem = iOnClickItem;
        this.listFeature = listFeature;
        this.activityContext = activityContext;
        moengageAnalyticsManager = new MoengageAnalyticsManager();
    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty menu rather than failing.
        return (listFeature != null ? listFeature.size() : 0);
    }
    @Override
    public int getItemViewType(int position) {
        // The layout depends on the row's position, not the feature's name: position 2 gets the
        // broadcast layout, position 3 the notification layout and every other position the plain
        // one. Reordering the features moves these layouts onto different items.
        return (position == 2) ? BROADCAST_MENU : ((position == 3) ? NOTIFICATION_MENU : MENU_OTHERS);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        context = parent.getContext();

        if(viewType == NOTIFICATION_MENU) {
            view = LayoutInflater.from(context).inflate(R.layout.tablet_list_row_menu_item_with_notification, parent, false);
        }
        else if (viewType == BROADCAST_MENU) {
            view = LayoutInflater.from(context).inflate(R.layout.tablet_list_row_broadcast_schedule_menu_item, parent, false);
        }
        else{
            view = LayoutInflater.from(context).inflate(R.layout.tablet_list_row_menu_item, parent, false);
        }
        final ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final Feature feature = listFeature.get(position);
        // Recycled rows may still hold sub-menu views and visible extras from an earlier item, so
        // each bind clears and hides them first.
        viewHolder.linearLayoutContainerSubMenu.removeAllViews();

        UtilityCommon.hideView(viewHolder.linearLayoutContainerSubMenu);
        UtilityCommon.hideView(viewHolder.viewDividerSubMenu);
        UtilityCommon.hideView(viewHolder.imageViewExpandCollapse);

        // The icon is tinted only when the feature is selected; see setDrawableBackground.
        setDrawableBackground(feature.isSelected(), viewHolder.imageView, getDrawableId(feature));

        // The notification row takes its label from a string resource, while every other row shows
        // the feature's local title.
        if (feature.getName().equals("notification")){
            viewHolder.textView.setText(context.getResources().getString(R.string.title_notification_tab));
        } else {
            viewHolder.textView.setText(feature.getLocalTitle());
        }

        if (feature.isSelected()) {
            viewHolder.textView.setTextColor(UtilityCommon.getColorValue(R.color.menu_item_selected_color));
        } else {
            viewHolder.textView.setTextColor(UtilityCommon.getColorValue(R.color.menu_item_unselected_color));
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest tapping live TV is sent to login before anything is selected. Inside
                // this branch the name is always "live_tv", so the switch replaces the "PUSH_MSG"
                // extra with "LIVE_TV" and starts the login screen with request code 2.
                if("live_tv".equals(feature.getName()) && !SessionManager.getInstance().isUserLoggedIn()) {
                    Intent intent = new Intent(context, ActivityLogin.class);
                    intent.putExtra("from", "PUSH_MSG");
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    switch (feature.getName()) {
                        case "live_tv":
                            intent.putExtra("from", "LIVE_TV");
                            ((Activity) context).startActivityForResult(intent, 2);
                            break;
                    }
                }
                else if (feature.listSubFeature != null && !feature.listSubFeature.isEmpty()) {
                    // On mobile, the expanded flag is flipped and every row is rebound; on other
                    // devices the sub-features open in a popup anchored to this row.
                    if (UtilityCommon.isMobile()) {
                        if (feature.isExpanded()) {
                            feature.setExpanded(false);
                        } else {
                            feature.setExpanded(true);
                        }

                        notifyDataSetChanged();
                    } else {
                        generatePopupWindowSubFeature(feature, viewHolder.itemView);
                    }
                } else {
                    // A leaf feature becomes the only selected item, every row is redrawn, then
                    // the host is told, with a null sub-feature.
                    clearExistingMenuSelection(feature);
                    feature.setSelected(true);
                    notifyDataSetChanged();

                    if (feature.listSubFeature == null || feature.listSubFeature.isEmpty()) {
                        iOnClickItem.onClickItem(R.id.list_row_menu_item_container, feature, null);
                    }
                }

            }
        });

        // Only layouts that contain a notification_count view get a non-null field here, so only
        // those rows show the unread badge.
        if(viewHolder.notificationCount != null) {
            AppCompatActivity appCompatActivity = null;
            // The badge is updated only when the context is one of these two activities; with any
            // other host the count is left as it is.
            if (context instanceof ActivityMenu) {
                appCompatActivity = ((ActivityMenu) context);
            } else if(context instanceof ActivityBaseVODTablet) {
                appCompatActivity = ((ActivityBaseVODTablet) context);
            }
            if (appCompatActivity != null) {
                appCompatActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int count = MoEHelper.getInstance(context).getUnreadMessagesCount();
                        UtilityCommon.updateNotificationCountOnBellIcon(viewHolder.notificationCount, count);
                    }
                });
            }
        }


    }

    /**
     * Deselects every top-level feature and its sub-features, except a feature whose name matches
     * the new one and that is already selected. Such a feature keeps both its own and its
     * sub-features' selection. For example, with "vod" selected and "more" holding a selected
     * "faq", clicking "vod" keeps vod as it is but clears more and faq.
     */
    private void clearExistingMenuSelection(Feature featureNewSelection) {
        if (listFeature != null) {
            for (Feature feature : listFeature) {
                boolean isAlreadySelected = false;
                if (feature.getName().equals(featureNewSelection.getName()) && feature.isSelected()) {
                    isAlreadySelected = true;
                } else {
                    feature.setSelected(false);
                }

                if (!isAlreadySelected) {
                    clearExistingSubMenuSelection(feature.listSubFeature);
                }
            }
        }
    }

    /**
     * A null list is skipped; only the given sub-features are cleared, not the parent.
     */
    private void clearExistingSubMenuSelection(List<Feature> listSubFeature) {
        if (listSubFeature != null) {
            for (Feature feature : listSubFeature) {
                feature.setSelected(false);
            }
        }
    }

    /**
     * For "parental_control", the top-level selection and rows are left alone and only this
     * feature's sub-feature flags are cleared. Any other sub-feature becomes the single selection
     * with its parent before rows are redrawn. The host is notified in both cases with the
     * sub-menu container id.
     */
    public void onClickSubFeature(final Feature feature, final Feature subFeature) {
        if(!subFeature.getName().equals("parental_control")) {
            clearExistingMenuSelection(feature);
        }
        clearExistingSubMenuSelection(feature.listSubFeature);

        if(!subFeature.getName().equals("parental_control")) {
            feature.setSelected(true);
            subFeature.setSelected(true);

            notifyDataSetChanged();
        }

        iOnClickItem.onClickItem(R.id.list_row_menu_item_linear_layout_container_sub_menu, feature, subFeature);
    }

    private void generatePopupWindowSubFeature(final Feature feature, View anchor) {
        // The analytics event is sent on every popup opening, even when the popup object is
        // reused.
        moengageAnalyticsManager.trackEvent("HOME_PAGE_MORE", new PayloadBuilder());
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            popupWindow.setContentView(LayoutInflater.from(context).inflate(R.layout.popup_window_sub_feature_container, null));
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A background is set so that the focusable, outside-touchable popup is dismissed by
            // touches outside it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        LinearLayout linearLayoutContainer = (LinearLayout) popupWindow.getContentView().findViewById(R.id.popup_window_sub_feature_linear_layout_container);
        // Items from the previously shown feature are removed before this feature's items are
        // added.
        linearLayoutContainer.removeAllViews();

        int listSubFeatureSize = feature.listSubFeature.size();

        for (int i = 0; i < listSubFeatureSize; i++) {
            final Feature subFeature = feature.listSubFeature.get(i);
            // "language" never appears in the popup, and "parental_control" appears only when the
            // app config enables it.
            if(!subFeature.getName().equals("language")){
                if(!subFeature.getName().equals("parental_control") ||
                        (subFeature.getName().equals("parental_control")
                                && SessionManager.getInstance().getAppConfigDirect().getMain().isParentalControlEnabled())) {
                    View viewSubFeatureItem = LayoutInflater.from(context).inflate(R.layout.popup_window_sub_feature_item, null);

                    LinearLayout containerLayout = (LinearLayout) viewSubFeatureItem.findViewById(R.id.popup_window_sub_feature_container);
                    ImageView imageViewIcon = (ImageView) viewSubFeatureItem.findViewById(R.id.popup_window_sub_feature_image_view_icon);
                    TextView textViewTitle = (TextView) viewSubFeatureItem.findViewById(R.id.popup_window_sub_feature_text_view_title);

                    textViewTitle.setText(subFeature.getLocalTitle());
                    imageViewIcon.setImageResource(getDrawableId(subFeature));

                    containerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissPopupWindow();
                            // Parental control logs an event, adding the session id when logged
                            // in. A guest is sent to login with request code 7. A logged-in user
                            // reaches onClickSubFeature only on a tablet; otherwise this handler
                            // does nothing more.
                            if (subFeature.getName().equals("parental_control")) {
                                MoengageAnalyticsManager moengageAnalyticsManager = new MoengageAnalyticsManager();
                                PayloadBuilder payloadBuilder = new PayloadBuilder();
                                if (SessionManager.getInstance().isUserLoggedIn()) {
                                    UtilityCommon.addSIDtoPayload(payloadBuilder);
                                }
                                moengageAnalyticsManager.trackEvent("PARENTAL_CONTROL", payloadBuilder);

                                if(!SessionManager.getInstance().isUserLoggedIn()) {
                                    Intent intent = new Intent(context, ActivityLogin.class);
                                    intent.putExtra("from", "PARENTAL_CODE");
                                    ((Activity) context).startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
                                            7);
                                }else{
                                    if (UtilityCommon.isTablet()) {
                                        onClickSubFeature(feature, subFeature);
                                    }
                                }
                            } else {
                                onClickSubFeature(feature, subFeature);
                            }
                        }
                    });

                    // The index counts the full sub-feature list, including skipped items, so the
                    // divider is hidden only when the list's last entry is itself shown.
                    if (i == listSubFeatureSize - 1) {
                        UtilityCommon.hideView(viewSubFeatureItem.findViewById(R.id.popup_window_sub_feature_view_divider));
                    }

                    linearLayoutContainer.addView(viewSubFeatureItem);
                }

            }
        }

        // Measuring with UNSPECIFIED specs gives the content its natural size, which the placement
        // below needs before the popup is shown.
        popupWindow.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Rect rect = locateView(anchor);
        if (rect != null) {
            // Centres the popup horizontally over the anchor and puts its bottom edge at the
            // anchor's top. For example, with an anchor at left 100, top 600 and width 80, and a
            // popup of 200 by 150, x = 100 - 100 + 40 = 40 and y = 600 - 150 = 450.
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, (rect.left - popupWindow.getContentView().getMeasuredWidth() / 2) + rect.width() / 2, rect.top - popupWindow.getContentView().getMeasuredHeight());
        }
    }

    /**
     * On tablets SINGLE_TOP keeps an instance already on top of the stack from being stacked
     * again. The screen code travels as the "SCREEN_CODE" int extra.
     */
    public void startParentalControlActivity(int ForWhichParentalControlScreen) {
        Intent intent = new Intent(activityContext, ActivityParentalControl.class);

        if (UtilityCommon.isTablet()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        intent.putExtra(SCREEN_CODE, ForWhichParentalControlScreen);
        activityContext.startActivity(intent);
    }

    /**
     * Returns the view's bounds in window coordinates, or null when the view is null or reading
     * its location throws a NullPointerException.
     */
    public Rect locateView(View v)   {
        Rect location = null;
        int[] locInt = new int[2];

        if(v != null){
            try
            {
                v.getLocationInWindow(locInt);
            }
            catch (NullPointerException npe)
            {
                UtilityCommon.printStackTrace(npe);
                return location;
            }
            location = new Rect();
            location.left = locInt[0];
            location.top = locInt[1];
            location.right = location.left + v.getWidth();
            location.bottom = location.top + v.getHeight();
        }
        return location;
    }

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    public void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Fields whose ids a given row layout lacks stay null, because findViewById returns null for
     * missing ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public TextView notificationCount;
        public ImageView imageView;
        public ImageView imageViewExpandCollapse;
        public View container;
        public LinearLayout linearLayoutContainerSubMenu;
        public View viewDividerSubMenu;
        public View viewDivider;

        public ViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.list_row_menu_item_container);
            imageView = (ImageView) view.findViewById(R.id.list_row_menu_item_image_view);
            textView = (TextView) view.findViewById(R.id.list_row_menu_item_text_view);
            imageViewExpandCollapse = (ImageView) view.findViewById(R.id.list_row_menu_item_image_view_expand_collapse);
            linearLayoutContainerSubMenu = (LinearLayout) view.findViewById(R.id.list_row_menu_item_linear_layout_container_sub_menu);
            viewDividerSubMenu = view.findViewById(R.id.list_row_menu_item_divider_sub_menu);
            viewDivider = view.findViewById(R.id.list_row_menu_item_divider);
            notificationCount = (TextView) view.findViewById(R.id.notification_count);
        }
    }

    /**
     * Maps a feature name to its icon resource; a name matching none of the cases gives 0.
     */
    private int getDrawableId(Feature feature) {
        int drawableId = 0;
        switch (feature.getName()) {
            case "live_tv":
                drawableId = R.drawable.ic_live_tv;
                break;
            case "vod":
                drawableId = R.drawable.ic_vod;
                break;
            case "broadcast_schedule":
                drawableId = R.drawable.ic_broadcast_schedule;
                break;
            case "notification":
                drawableId = R.drawable.ic_notification_bell;
                break;
            case "more":
                drawableId = R.drawable.ic_more_options;
                break;
            case "contact":
                drawableId = R.drawable.ic_contact;
                break;
            case "faq":
                drawableId = R.drawable.ic_faq;
                break;
            case "parental_control":
                drawableId = R.drawable.ic_parental_control;
                break;
            case "k_plus_legacy":
                drawableId = R.drawable.ic_about;
                break;
        }

        return drawableId;
    }

    /**
     * mutate() gives the selected icon its own drawable state, so the SRC_IN tint with the
     * secondary colour does not spread to other drawables loaded from the same resource.
     * Unselected icons keep their original colours.
     */
    private void setDrawableBackground(boolean isSelected, ImageView view, int drawableId) {
        Resources res = context.getResources();
        Drawable background = res.getDrawable(drawableId);
        if (isSelected) {
            background = background.mutate();
            int primaryColor = res.getColor(R.color.secondary);
            background.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        view.setBackgroundDrawable(background);
    }

    /**
     * viewId is list_row_menu_item_container for top-level picks, with a null subFeature, and the
     * sub-menu container id for sub-feature picks.
     */
    public interface IMenuItemOnClick {
        void onClickItem(int viewId, Feature feature, Feature subFeature);
    }

    /**
     * Requires the context to be an ActivityMenu, because of the cast. The dialog is kept so
     * dismissChangePasscodeDialog can close it, and this adapter receives its button callback.
     */
    public void showChangePasscodeDialog() {
        ChangePasscodeDialog changePasscodeDialog = new ChangePasscodeDialog();
        changePasscodeDialog.setListener(this);
        changePasscodeDialog.show(((ActivityMenu)context).getSupportFragmentManager(), "change_passcode_dialog");
        changePassDialog = changePasscodeDialog;
    }

    @Override
    public void OnChangeButtonClicked() {
        // Opens the parental control screen on the change-passcode step.
        startParentalControlActivity(FOR_CHANGE_PASSCODE);
    }

    /**
     * The dialog is told not to close the activity after contact. An IllegalStateException from
     * showing it is printed and ignored, such as when the activity's state has already been saved.
     */
    public void showAttemptsExhaustedDialog() {
        try {
            AttemptsExceededDialogFragment attemptsExceededDialog = new AttemptsExceededDialogFragment();
            attemptsExceededDialog.closeActivityAfterContact(false);
            attemptsExceededDialog.show(((ActivityMenu) context).getSupportFragmentManager(), "attempts_exhausted_dialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void dismissChangePasscodeDialog() {
        // Acts on the most recently shown change-passcode dialog; nothing happens if none was
        // shown.
        if (changePassDialog!= null) {
            changePassDialog.dismiss();
        }
    }
}
