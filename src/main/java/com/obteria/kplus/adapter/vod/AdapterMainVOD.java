/*
 * Builds the main video-on-demand screen as one RecyclerView whose rows differ by type: a banner
 * pager, headings, thematic group entries, thematic and content pagers, single content cells and a
 * nested horizontal list. Each row is a MainVODItemModel that pairs a TYPE_ constant with a
 * payload. getItemViewType returns that constant, onCreateViewHolder picks the layout and holder
 * for it, and onBindViewHolder hands the payload to the holder's onBind along with the one
 * IObjectItemClick given to the constructor. Each holder casts the payload to the type it expects,
 * so the constant and the payload must be built to match. Pager rows create a new
 * AdapterItemPageSlider on every bind.
 */
package com.obteria.kplus.adapter.vod;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.interfaces.IObjectItemClick;
import com.obteria.kplus.interfaces.IOnClickItem;
import com.obteria.kplus.model.vod.ModelBanner;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.model.vod.ModelThematicGroup;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.PicassoManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class AdapterMainVOD extends RecyclerView.Adapter<AdapterMainVOD.ItemViewHolder> {

    /**
     * Rows in display order. The list is held by reference and read by position in getItemViewType
     * and onBindViewHolder.
     */
    private List<MainVODItemModel> items;
    private Context context;
    /**
     * Shared by all rows; it receives the tapped payload object, whichever row type it came from.
     */
    private IObjectItemClick objectItemClick;

    public AdapterMainVOD(List<MainVODItemModel> items, IObjectItemClick objectItemClick) {
        this.items = items;
        this.objectItemClick = objectItemClick;
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, @MainVODItemModel.ItemType int viewType) {
        context = parent.getContext();
        ItemViewHolder itemViewHolder = null;
        View view;
        // viewType comes from getItemViewType, so each case matches one TYPE_ constant. Heading
        // and content rows pick a phone or tablet layout through UtilityCommon.isMobile.
        switch (viewType) {
            case MainVODItemModel.TYPE_BANNER_SLIDER:
                view = LayoutInflater.from(context).inflate(R.layout.banner_slider_pager, parent, false);
                itemViewHolder = new ViewHolderBannerSlider(view);
                break;
            case MainVODItemModel.TYPE_HEADING:
                view = LayoutInflater.from(context).inflate(UtilityCommon.isMobile() ?
                        R.layout.mobile_main_vod_heading : R.layout.tablet_main_vod_heading, parent, false);
                itemViewHolder = new ViewHolderHeading(view);
                break;
            case MainVODItemModel.TYPE_THEMATIC_ITEM_MOBILE:
                view = LayoutInflater.from(context).inflate(R.layout.mobile_thematic_item, parent, false);
                itemViewHolder = new ViewHolderThematicMobile(view);
                break;
            case MainVODItemModel.TYPE_THEMATIC_SLIDER:
                view = LayoutInflater.from(context).inflate(R.layout.item_group_pager, parent, false);
                itemViewHolder = new ViewHolderThematicSlider(view);
                break;
            case MainVODItemModel.TYPE_CONTENT:
                view = LayoutInflater.from(context).inflate(UtilityCommon.isMobile() ?
                        R.layout.mobile_top_content_item : R.layout.tablet_top_content_item, parent, false);
                itemViewHolder = new ViewHolderContent(view);
                break;
            case MainVODItemModel.TYPE_CONTENT_SLIDER:
                view = LayoutInflater.from(context).inflate(R.layout.item_group_pager, parent, false);
                itemViewHolder = new ViewHolderContentSlider(view);
                break;
            case MainVODItemModel.TYPE_RECYCLER_VIEW:
                view = LayoutInflater.from(context).inflate(R.layout.item_horizontal_recyclerview, parent, false);
                itemViewHolder = new ViewHolderRecyclerView(view);
                break;
        }
        return itemViewHolder;
    }

    @Override
    @MainVODItemModel.ItemType
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        MainVODItemModel item = items.get(position);
        // Only the payload is passed, not the model, so each holder relies on its row type to know
        // what to cast the payload to.
        viewHolder.onBind(item.getItem(), objectItemClick);
    }

    /**
     * Shows a list of ModelBanner, one banner per page, and keeps the selected page in
     * SessionManager so it survives rebinding.
     */
    private static class ViewHolderBannerSlider extends ItemViewHolder {
        ViewPager viewPager;
        CirclePageIndicator circlePageIndicator;

        public ViewHolderBannerSlider(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.banner_slider_view_pager);
            circlePageIndicator = (CirclePageIndicator) itemView.findViewById(R.id.banner_slider_pager_indicator);
        }

        @Override
        public void onBind(Object object, final IObjectItemClick itemClick) {
            List<ModelBanner> itemList = (List<ModelBanner>) object;
            // Only a non-null empty list hides the pager and indicator; otherwise they are made
            // visible again for later rows.
            if (itemList != null && itemList.isEmpty()) {
                viewPager.setVisibility(View.GONE);
                circlePageIndicator.setVisibility(View.GONE);
            } else {
                viewPager.setVisibility(View.VISIBLE);
                circlePageIndicator.setVisibility(View.VISIBLE);
            }
            // getCount is overridden to give one page per banner and never refreshes itemSpan, so
            // instantiateItem keeps a span of 1. A null list gives zero pages.
            final AdapterItemPageSlider adapter = new AdapterItemPageSlider(itemList) {

                @Override
                protected View getItemView() {
                    return LayoutInflater.from(itemView.getContext()).inflate(R.layout.banner_slider_item, null);
                }

                @Override
                protected void bindItemView(View itemView, Object itemModel) {
                    final ModelBanner menuItem = (ModelBanner) itemModel;
                    ImageView imageView = (ImageView) itemView.findViewById(R.id.banner_image);
                    PicassoManager.getPicasso().load(menuItem.getImageURL()).into(imageView);
                }

                @Override
                public int getCount() {
                    return items != null ? items.size() : 0;
                }
            };
            viewPager.setAdapter(adapter);
            // Each selected page is written to SessionManager, and that stored value is read at
            // the end of onBind to restore the page.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    SessionManager.getInstance().setBannerPosition(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Bound after setAdapter so the indicator follows the pages of the new adapter.
            circlePageIndicator.setViewPager(viewPager);
            adapter.setOnPagerItemClickListener(new IObjectItemClick() {
                @Override
                public void onObjectItemClick(Object object) {
                    // Forwards the tapped ModelBanner to the row's callback.
                    itemClick.onObjectItemClick(object);
                }
            });
            // Runs after the adapter and listener are set, so the page saved in the session is the
            // one shown when the row is bound again.
            viewPager.setCurrentItem(SessionManager.getInstance().getBannerPosition());
        }
    }

    /**
     * Row descriptor made of an item type from the TYPE_ constants and a payload whose class
     * depends on that type. Banners use a list of ModelBanner and headings a String. Mobile
     * thematic rows use a ModelThematicGroup, while thematic sliders and nested lists use a list
     * of ModelThematicGroup. Content rows use a ModelContent and content sliders a list of
     * ModelContent.
     */
    public static class MainVODItemModel {

        /**
         * Returned from getItemViewType and switched on in onCreateViewHolder to choose the layout
         * and holder.
         */
        public static final int TYPE_BANNER_SLIDER = 0;
        public static final int TYPE_HEADING = 1;
        public static final int TYPE_THEMATIC_ITEM_MOBILE = 2;
        public static final int TYPE_THEMATIC_SLIDER = 3;
        public static final int TYPE_CONTENT = 4;
        public static final int TYPE_CONTENT_SLIDER = 5;
        public static final int TYPE_RECYCLER_VIEW = 6;

        Object item;

        @ItemType
        int itemType;

        public MainVODItemModel(@ItemType int itemType, Object item) {
            this.itemType = itemType;
            this.item = item;
        }

        public Object getItem() {
            return item;
        }

        @ItemType
        public int getItemType() {
            return itemType;
        }

        public @interface ItemType {
        }
    }

    /**
     * Common base so that onBindViewHolder can bind every row type through a single onBind call.
     */
    static abstract class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBind(Object object, IObjectItemClick itemClick);

    }

    /**
     * A single content cell with image, title, duration subtitle and lock icon; a tap reports the
     * ModelContent.
     */
    private static class ViewHolderContent extends ItemViewHolder {
        public ImageView imageViewLogo;
        public ImageView imageViewLockIcon;
        public TextView tvTitle;
        public TextView tvSubTitle;

        public ViewHolderContent(View itemView) {
            super(itemView);
            imageViewLogo = (ImageView) itemView.findViewById(R.id.image_view);
            imageViewLockIcon = (ImageView) itemView.findViewById(R.id.lock_icon_image_view);
            tvTitle = (TextView) itemView.findViewById(R.id.title_text_view);
            tvSubTitle = (TextView) itemView.findViewById(R.id.sub_title_text_view);
            // On phones the logo view is replaced by the view UtilityCommon returns.
            if (UtilityCommon.isMobile())
                imageViewLogo = UtilityCommon.resizeImageViewAccordingScreenSize(imageViewLogo);
        }

        public void onBind(final Object object, final IObjectItemClick itemClick) {
            ModelContent modelContent = (ModelContent) object;
            PicassoManager.getPicasso()
                    .load(modelContent.getImageUrl())
                    .placeholder(R.drawable.placeholder)
                    .into(imageViewLogo);
            tvTitle.setText(modelContent.getTitle());
            // Subtitle and lock icon visibility is set in both branches because holders are
            // recycled between playable and non-playable items.
            if (modelContent.isPlayable()) {
                UtilityCommon.showView(tvSubTitle);
                // The duration is formatted through the duration_mins string resource with
                // getDurationMins as its argument.
                tvSubTitle.setText(tvSubTitle.getContext().getString(R.string.duration_mins, modelContent.getDurationMins()));
                UtilityCommon.checkContentRating(modelContent, imageViewLockIcon);
            } else {
                UtilityCommon.hideView(tvSubTitle);
                UtilityCommon.hideView(imageViewLockIcon);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClick != null)
                        itemClick.onObjectItemClick(object);
                }
            });
        }
    }

    /**
     * Phone row for one thematic group that shows its name; a tap reports the ModelThematicGroup.
     */
    private static class ViewHolderThematicMobile extends ItemViewHolder {
        TextView groupTextView;

        public ViewHolderThematicMobile(View itemView) {
            super(itemView);
            groupTextView = (TextView) itemView.findViewById(R.id.list_item_group_textview);
        }

        public void onBind(final Object object, final IObjectItemClick itemClick) {
            ModelThematicGroup item = (ModelThematicGroup) object;
            groupTextView.setText(item.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClick != null)
                        itemClick.onObjectItemClick(object);
                }
            });
        }
    }

    /**
     * Heading row; the payload is the heading String, and the row has no click handling.
     */
    private static class ViewHolderHeading extends ItemViewHolder {
        TextView headingTextView;

        public ViewHolderHeading(View itemView) {
            super(itemView);
            headingTextView = (TextView) itemView.findViewById(R.id.list_item_heading_textview);
        }

        public void onBind(Object object, IObjectItemClick itemClick) {
            String heading = (String) object;
            headingTextView.setText(heading);
        }
    }


    /**
     * Pages a list of ModelThematicGroup, each slot showing the group's image and name. Clicks are
     * forwarded only when a callback is set.
     */
    private static class ViewHolderThematicSlider extends ItemViewHolder {
        ViewPager viewPager;
        CirclePageIndicator circlePageIndicator;

        public ViewHolderThematicSlider(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.view_pager);
            circlePageIndicator = (CirclePageIndicator) itemView.findViewById(R.id.pager_indicator);
            //If tablet is in portrait mode, show the line view.
            if (UtilityCommon.isTabletPortrait())
                itemView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }

        @Override
        public void onBind(Object object, final IObjectItemClick itemClick) {
            List<ModelThematicGroup> itemList = (List<ModelThematicGroup>) object;
            // getCount is not overridden here, so the number of items per page comes from
            // UtilityCommon.getSliderItemSpanSize.
            final AdapterItemPageSlider adapter = new AdapterItemPageSlider(itemList) {

                @Override
                protected View getItemView() {
                    return LayoutInflater.from(itemView.getContext()).inflate(R.layout.thematic_row_item_tablet, null);
                }

                @Override
                protected void bindItemView(View itemView, Object itemModel) {
                    final ModelThematicGroup menuItem = (ModelThematicGroup) itemModel;
                    ImageView imageView = (ImageView) itemView.findViewById(R.id.image_view);
                    TextView textView = (TextView) itemView.findViewById(R.id.title_text_view);
                    PicassoManager.getPicasso().load(menuItem.getImageURL()).into(imageView);
                    textView.setText(menuItem.getName());
                }
            };
            viewPager.setAdapter(adapter);
            circlePageIndicator.setViewPager(viewPager);
            adapter.setOnPagerItemClickListener(new IObjectItemClick() {
                @Override
                public void onObjectItemClick(Object object) {
                    if (itemClick != null)
                        itemClick.onObjectItemClick(object);
                }
            });
        }
    }


    /**
     * Pages a list of ModelContent using the tablet content cell layout. Only the image and title
     * are bound; the other views in that layout stay as inflated.
     */
    private static class ViewHolderContentSlider extends ItemViewHolder {
        ViewPager viewPager;
        CirclePageIndicator circlePageIndicator;

        public ViewHolderContentSlider(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.view_pager);
            circlePageIndicator = (CirclePageIndicator) itemView.findViewById(R.id.pager_indicator);

        }

        @Override
        public void onBind(Object object, final IObjectItemClick itemClick) {
            List<ModelContent> itemList = (List<ModelContent>) object;
            final AdapterItemPageSlider adapter = new AdapterItemPageSlider(itemList) {

                @Override
                protected View getItemView() {
                    return LayoutInflater.from(itemView.getContext()).inflate(R.layout.tablet_top_content_item, null);
                }

                @Override
                protected void bindItemView(View itemView, Object itemModel) {
                    final ModelContent menuItem = (ModelContent) itemModel;
                    ImageView imageView = (ImageView) itemView.findViewById(R.id.image_view);
                    TextView textView = (TextView) itemView.findViewById(R.id.title_text_view);
                    PicassoManager.getPicasso().load(menuItem.getImageUrl()).into(imageView);
                    textView.setText(menuItem.getTitle());
                }
            };
            viewPager.setAdapter(adapter);
            circlePageIndicator.setViewPager(viewPager);
            adapter.setOnPagerItemClickListener(new IObjectItemClick() {
                @Override
                public void onObjectItemClick(Object object) {
                    if (itemClick != null)
                        itemClick.onObjectItemClick(object);
                }
            });
        }
    }

    /**
     * Shows a list of ModelThematicGroup as a horizontally scrolling row through
     * AdapterThematicGroup.
     */
    private static class ViewHolderRecyclerView extends ItemViewHolder {
        RecyclerView recyclerView;
        Context mContext;

        public ViewHolderRecyclerView(View itemView) {
            super(itemView);
            // Taken at construction and used to build the layout manager on each bind.
            mContext = itemView.getContext();
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        }

        @Override
        public void onBind(Object object, final IObjectItemClick itemClick) {
            List<ModelThematicGroup> list = (List<ModelThematicGroup>) object;
            // The int passed to onClickItem is dropped; only the object reaches the screen's
            // callback.
            AdapterThematicGroup adapter = new AdapterThematicGroup(new IOnClickItem() {
                @Override
                public void onClickItem(int id, Object object) {
                    itemClick.onObjectItemClick(object);
                }
            }, list);
            // A new horizontal LinearLayoutManager and a new adapter are set on every bind,
            // replacing those of the item bound before.
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);
        }
    }
}
