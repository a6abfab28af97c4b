// Stand-in for the Usabilla feedback SDK's form-loading callback (see Usabilla.java).
package com.usabilla.sdk.ubform;

public interface UsabillaFormCallback {
    void formLoadSuccess(FormClient form);

    void formLoadFail();
}
