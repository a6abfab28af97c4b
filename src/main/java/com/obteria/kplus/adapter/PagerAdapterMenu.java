/*
 * Builds one pager page for each menu feature it recognises and gives them to a
 * FragmentStatePagerAdapter. It also supplies the tab icons and tab views for the same features.
 * The constructor walks the feature list once and fills mlistFragments, so getItem and getCount
 * read a fixed list in feature order, with unrecognised names skipped. setPrimaryItem records the
 * page the pager reports as primary, and getCurrentFragment returns it. setDrawableBackground
 * tints the icon chosen by getDrawableId according to the feature's selected flag.
 */
package com.obteria.kplus.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.fragment.FragmentMore;
import com.obteria.kplus.fragment.broadcast.schedule.mobile.FragmentBroadcastSchedule;
import com.obteria.kplus.fragment.live.tv.FragmentLiveTv;
import com.obteria.kplus.fragment.notification.FragmentNotification;
import com.obteria.kplus.fragment.vod.FragmentMainVOD;
import com.obteria.kplus.model.api.get.app.config.direct.Feature;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapterMenu  extends FragmentStatePagerAdapter {

    private Context mContext;
    /**
     * Filled only by createFragmentList, and its index is the pager position. That position can
     * differ from the feature's index in mListMenu when an earlier name matches no case.
     */
    private List<Fragment> mlistFragments = new ArrayList<>();
    private List<Feature> mListMenu;
    private Fragment mCurrentFragment;

    public List<Fragment> getMenuFragmentList () {

		return mlistFragments;
	}


    /**
     * mContext must be assigned before createFragmentList runs, because the live TV case reads it.
     */
    public PagerAdapterMenu(FragmentManager fm, Context context, List<Feature> arrayList) {

        super(fm);
        this.mListMenu = arrayList;
	    mContext = context;

		createFragmentList();
	}

	private void createFragmentList() {

		// A name outside the five cases adds no page. Every later feature then moves down one
		// pager position.
		for (Feature featureMenu : mListMenu) {

			switch (featureMenu.getName()) {
					case "live_tv":

						// This default is kept when the context is not an ActivityMenu or its
						// intent has no extras. If extras exist but lack "from_source", getString
						// returns null and null is passed to the fragment.
						String fromSource = "LIVE_TV";

						if(mContext instanceof ActivityMenu) {

							ActivityMenu activityMenu = (ActivityMenu) mContext;
							Bundle bundle = activityMenu.getIntent().getExtras();

							if (bundle !=null) {
								fromSource = bundle.getString("from_source");
							}
						}

						mlistFragments.add(FragmentLiveTv.newInstance(fromSource));

					break;
					case "vod":
						mlistFragments.add(FragmentMainVOD.newInstance());
					break;
					case "more":

						FragmentMore fragmentMore = FragmentMore.newInstance();
						// The more page gets the feature's own sub-features as its options.
						fragmentMore.setMoreOptions(featureMenu.listSubFeature);
						mlistFragments.add(fragmentMore);
					break;
					case "broadcast_schedule":
						mlistFragments.add(FragmentBroadcastSchedule.newInstance());
					break;
					case "notification":
						mlistFragments.add(FragmentNotification.newInstance());
					break;
			}
		}
	}

	@Override
	public Fragment getItem(int position) {

		return mlistFragments.get(position);

	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {

			mCurrentFragment = (Fragment) object;

	}

	public Fragment getCurrentFragment(){

		return mCurrentFragment;
	}

	@Override
	public int getCount() {

		return mlistFragments !=null ? mlistFragments.size() : 0;
	}


	public int getDrawableId(Feature featureMenu){

		// Stays 0 for any name outside the five cases.
		int drawableId = 0;

		switch (featureMenu.getName()) {

			case "live_tv":
				drawableId = R.drawable.ic_live_tv;
				break;

			case "vod":
				drawableId = R.drawable.ic_vod;
				break;

			case "broadcast_schedule":
				drawableId = R.drawable.ic_broadcast_schedule;
				break;

			case "more":
				drawableId = R.drawable.ic_more_options;
				break;

			case "notification":
				drawableId = R.drawable.ic_notification_bell;
				break;
		}

		return  drawableId;
	}

	public void setDrawableBackground(Feature feature, ImageView imageView) {

		Resources res = mContext.getResources();
		Drawable drawableBg = res.getDrawable(getDrawableId(feature));

		if(feature.isSelected()){

			// mutate gives this drawable its own state, so the colour filter does not tint other
			// users of the same resource.
			drawableBg = drawableBg.mutate();
			drawableBg.setColorFilter(res.getColor(R.color.secondary), PorterDuff.Mode.SRC_IN);

		}else{

			drawableBg = drawableBg.mutate();
			drawableBg.setColorFilter(res.getColor(R.color.white), PorterDuff.Mode.SRC_IN);
		}

		imageView.setBackgroundDrawable(drawableBg);
	}

	public View inflateCustomTabView(int index) {

		// Index 2 gets custom_tab_view and every other index gets view_tab_notification. Both are
		// inflated without a parent.
		if(index == 2) {

			return LayoutInflater.from(mContext).inflate(R.layout.custom_tab_view, null);

		} else {

			return LayoutInflater.from(mContext).inflate(R.layout.view_tab_notification, null);
		}
	}
}
