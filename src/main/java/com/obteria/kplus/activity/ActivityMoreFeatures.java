/*
 * Hosts one support sub-screen in a fragment container, chosen from the name intent extra and
 * titled from the title extra. performOnCreateTask installs the toolbar, sets the header text in
 * white and replaces the container's fragment. The back arrow finishes the activity, and hosted
 * fragments can change the header later through setToolbarTitle.
 */
package com.obteria.kplus.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.fragment.FragmentSupportFAQ;
import com.obteria.kplus.fragment.contact.FragmentContact;
import com.obteria.kplus.fragment.support.FragmentSupportKPlusLegacy;
import com.obteria.kplus.utility.UtilityCommon;

/**
 * This class is to display sub features inside More Features
 */
public class ActivityMoreFeatures extends ActivityBase {

    //views
    private TextView textViewHeaderName;
    private ImageView imageViewBackButton;
    private ImageView imageViewKplusLogo;
    private FragmentManager fragmentManager;
    private FrameLayout fragmentContainer;

    //Constants
    private final static int FOR_OTHERS = 0;
    private final static int FOR_SET_PASSCODE = 1;
    private final static int FOR_CHANGE_PASSCODE = 2;
    private final static String SCREEN_CODE = "SCREEN_CODE";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_features;
    }

    @Override
    protected int[] getIntegerArrayResourceIdsToggleLanguage() {
        // An empty array: this screen has no language toggle views.
        return new int[]{};
    }

    @Override
    protected void initializeViews() {
        fragmentManager = getSupportFragmentManager();
        textViewHeaderName = (TextView) findViewById(R.id.text_view_toolbar_header_label);
        imageViewBackButton = (ImageView) findViewById(R.id.image_view_back_button);
        imageViewKplusLogo = (ImageView) findViewById(R.id.image_view_kplus_logo);
        fragmentContainer = (FrameLayout) findViewById(R.id.container_child_fragment);
        initializePopup();
    }

    @Override
    protected void setListeners() {
        // The listener is attached only when the back image was found in the layout.
        if (imageViewBackButton != null) {
            imageViewBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void performOnCreateTask() {
        // Both extras come from the starting intent; name must be non-null, because
        // addSubFeatureFragment calls equals on it.
        String title = getIntent().getStringExtra("title");
        String name = getIntent().getStringExtra("name");
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_more_feature_toolbar);
        setSupportActionBar(toolbar);
        textViewHeaderName.setTextColor(getResources().getColor(R.color.white));
        textViewHeaderName.setText(title);
        addSubFeatureFragment(name);

    }

    /**
     * This method is used to replace fragment inside  activity
     */
    private void addSubFeatureFragment(String name) {
        // The recognised names are contact, faq and k_plus_legacy, each passed on to its
        // fragment's factory; replace removes any fragment already in the container.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        // The back arrow is shown for every sub-feature.
        UtilityCommon.showView(imageViewBackButton);
        if (name.equals("contact")) {
            fragment = FragmentContact.newInstance(name);
        } else if (name.equals("faq")) {
            fragment = FragmentSupportFAQ.newInstance(name);
        } else if (name.equals("k_plus_legacy")) {
            fragment = FragmentSupportKPlusLegacy.newInstance(name);
        }

        fragmentTransaction.replace(R.id.container_child_fragment, fragment).commit();
    }

    /**
     * Public so a hosted fragment can rename the header after the initial title taken from the
     * intent.
     */
    public void setToolbarTitle(String title) {
        textViewHeaderName.setText(title);

    }
}
