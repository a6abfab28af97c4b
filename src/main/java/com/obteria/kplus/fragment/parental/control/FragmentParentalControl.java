/*
 * Hosts the parental control screen and swaps one child screen into fragment_container. Once the
 * activity is created, it shows a loading state and asks the server for the passcode, tagged with
 * this instance's TAG. It then picks the child screen from the passcode stored in shared
 * preferences, not from the server reply: change-passcode if the stored value is non-empty,
 * set-passcode otherwise. It also sets the host toolbar title to match. When a GetPasscode event
 * arrives on the Otto bus, the loading state is hidden and the fragment unregisters.
 */
package com.obteria.kplus.fragment.parental.control;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityMoreFeatures;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.model.api.get.passcode.GetPasscode;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.utility.UtilitySharedPreference;
import com.squareup.otto.Subscribe;

public class FragmentParentalControl extends FragmentBase {

    /**
     * The creation time in milliseconds is appended, so two instances created at different times
     * pass different tags to the REST call.
     */
    private final String TAG = FragmentParentalControl.class.getName() + System.currentTimeMillis();
    FragmentManager fragmentManager;

    public static FragmentParentalControl newInstance() {
        FragmentParentalControl fragment = new FragmentParentalControl();


        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_parental_control;
    }

    @Override
    protected void initializeViews(View view) {
        // setFragment depends on this child manager, so it can only be called after
        // initializeViews has run.
        fragmentManager = getChildFragmentManager();
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void registerOtto() {
        OttoBusManager.getInstance().register(this);
    }

    @Override
    protected void performOnActivityCreatedTask() {
        checkIfUserHasSetThePasscode();
        String value = UtilitySharedPreference.getUserPasscode("user_passcode");
        if(!TextUtils.isEmpty(value))
        {
            // The cast needs the host to be ActivityMoreFeatures; any other activity makes this
            // throw ClassCastException.
            setFragment(FragmentChangePasscode.newInstance());
            ((ActivityMoreFeatures)getActivity()).setToolbarTitle(getActivity().getString(R.string.change_passcode));
        }
        else {
            setFragment(FragmentSetPasscode.newInstance());
            ((ActivityMoreFeatures)getActivity()).setToolbarTitle(getActivity().getString(R.string.set_passcode));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
    }


    private void checkIfUserHasSetThePasscode()
    {
        showLoadingContainer();
        RestClientController.getPasscode(TAG);
    }

    public void setFragment(Fragment fragmentInstance) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any child already in the container. commit() schedules the change rather
        // than running it immediately.
        fragmentTransaction.replace(R.id.fragment_container, fragmentInstance);
        fragmentTransaction.commit();
    }

    @Subscribe
    public void onGetPasscodeResponse(GetPasscode getPasscode) {
        hideLoadingContainer();
        // The reply's content is not read here. Unregistering after the first event stops later
        // GetPasscode events from reaching this instance.
        OttoBusManager.getInstance().unregister(this);
    }
}
