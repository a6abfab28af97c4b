/*
 * Holds three support links from the app config, each a list of language-tagged entries resolved
 * to one string through UtilityCommon when read. The lists stay null when their keys are absent,
 * and what is then returned depends on UtilityCommon.
 */
package com.obteria.kplus.model.api.get.app.config.direct;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.ModelDisplayText;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.List;

public class SupportConfig {
    @SerializedName("faq_url")
    private List<ModelDisplayText> faqUrl = null;

    @SerializedName("k_plus_legacy_url")
    private List<ModelDisplayText> kPlusLegacyUrl = null;

    @SerializedName("contact_url")
    private List<ModelDisplayText> contactUrl = null;

    public String getFaqUrl() {
        return UtilityCommon.getDisplayTextAccordingToSelectedLanguage(faqUrl, false);
    }

    public String getkPlusLegacyUrl() {
        return UtilityCommon.getDisplayTextAccordingToSelectedLanguage(kPlusLegacyUrl, false);
    }

    public String getContactUrl() {
        return UtilityCommon.getDisplayTextAccordingToSelectedLanguage(contactUrl, false);
    }
}
