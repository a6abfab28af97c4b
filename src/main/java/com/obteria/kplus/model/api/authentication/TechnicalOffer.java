/*
 * Holds the pair of package and policy identifiers from one entry of the "TechnicalOffer" list in
 * a sign-in reply, read and written through plain accessors.
 */
package com.obteria.kplus.model.api.authentication;

import com.google.gson.annotations.SerializedName;

public class TechnicalOffer {

    @SerializedName("DRMPackageId")
    private String DRMPackageId;

    @SerializedName("DRMPolicyId")
    private String DRMPolicyId;

    public String getDRMPackageId() {
        return DRMPackageId;
    }

    public void setDRMPackageId(String dRMPackageId) {
        DRMPackageId = dRMPackageId;
    }

    public String getDRMPolicyId() {
        return DRMPolicyId;
    }

    public void setDRMPolicyId(String dRMPolicyId) {
        DRMPolicyId = dRMPolicyId;
    }

}
