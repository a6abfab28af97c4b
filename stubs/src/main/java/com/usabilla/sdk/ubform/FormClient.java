// Stand-in for the Usabilla feedback SDK's loaded form (see Usabilla.java): the fragment that shows it.
package com.usabilla.sdk.ubform;

import androidx.fragment.app.Fragment;

public class FormClient {
    private final Fragment fragment;

    FormClient(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
