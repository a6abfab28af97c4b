/*
 * Base PagerAdapter that splits a flat list into pages, each showing several items side by side,
 * and leaves it to subclasses to supply and bind each item view. getCount fixes how many items go
 * on a page. instantiateItem then fills a LinearLayout with that many equally weighted slots. Taps
 * are forwarded with the tapped model to an optional IObjectItemClick.
 */
package com.obteria.kplus.adapter.vod;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obteria.kplus.R;
import com.obteria.kplus.interfaces.IObjectItemClick;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.List;

public abstract class AdapterItemPageSlider extends PagerAdapter {

    /**
     * Items per page. getCount refreshes it and instantiateItem reads it, so a subclass that
     * overrides getCount keeps the default of 1.
     */
    int itemSpan = 1;
    List items;
    private IObjectItemClick itemClick;

    public AdapterItemPageSlider(List items) {
        super();
        this.items = items;
    }

    @Override
    public int getCount() {
        itemSpan = UtilityCommon.getSliderItemSpanSize();
        // Ceiling division: 7 items with a span of 3 gives 2 full pages plus 1 page for the
        // leftover item, so 3 pages.
        int pageCount = items.size() / itemSpan;
        if (items.size() % itemSpan > 0)
            pageCount++;
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        View parent = LayoutInflater.from(context).inflate(R.layout.item_page_layout, null);
        LinearLayout parentLayout = (LinearLayout) parent;
        for (int i = 0; i < itemSpan; i++) {
            // Page 2 with a span of 3 covers positions 6, 7 and 8. With 7 items only position 6 is
            // bound, and the other two slots are passed to invisibleView without a listener.
            final int itemPosition = itemSpan * position + i;
            View itemView = getItemView();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            itemView.setLayoutParams(params);
            if (itemPosition < items.size()) {
                bindItemView(itemView, items.get(itemPosition));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // itemClick is read at tap time, so a listener set after the pages exist
                        // still receives clicks.
                        if (itemClick != null)
                            itemClick.onObjectItemClick(items.get(itemPosition));
                    }
                });
            } else {
                UtilityCommon.invisibleView(itemView);
            }
            parentLayout.addView(itemView);
        }
        container.addView(parentLayout);
        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity and destroyItem removes it directly.
        return parent;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setOnPagerItemClickListener(IObjectItemClick itemClick) {
        this.itemClick = itemClick;
    }

    protected abstract View getItemView();

    protected abstract void bindItemView(View itemView, Object itemModel);
}
