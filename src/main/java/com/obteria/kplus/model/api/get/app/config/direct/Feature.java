/*
 * Describes one named feature in the app config, with localized titles, optional nested
 * sub-features and two UI flags for selection and expansion. getTitle and getLongTitle pick a text
 * from the language lists through UtilityCommon on each call. localTitle and localLongTitle are
 * plain strings set by callers. Sub-features are Feature objects, so the structure can nest to any
 * depth.
 */
package com.obteria.kplus.model.api.get.app.config.direct;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.ModelDisplayText;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.List;

public class Feature {
    @SerializedName("name")
    private String name = null;

    @SerializedName("title")
    private List<ModelDisplayText> title = null;

    @SerializedName("long_title")
    private List<ModelDisplayText> longTitle = null;

    /**
     * These two fields are not annotated, so Gson reads them from keys named localTitle and
     * localLongTitle; otherwise they stay null until set.
     */
    private String localTitle = null;

    private String localLongTitle = null;

    /**
     * Public as well as exposed through accessors, so callers may change it directly; it is null
     * when the config has no "sub_features".
     */
    @SerializedName("sub_features")
    public List<Feature> listSubFeature = null;

    /**
     * isSelected and isExpanded also map from keys of their own names if present; otherwise they
     * start false.
     */
    private boolean isSelected = false;
    private boolean isExpanded = false;

    public Feature() {
    }

    public Feature(String name, List<ModelDisplayText> title, List<Feature> listSubFeature) {
        this.name = name;
        this.title = title;
        this.listSubFeature = listSubFeature;
    }

    public void setLocalTitle(String title) {
        localTitle = title;
    }

    public void setLocalLongTitle(String longTitle) {
        localLongTitle = longTitle;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return UtilityCommon.getDisplayTextAccordingToSelectedLanguage(title, false);
    }

    public String getLongTitle() {
        return UtilityCommon.getDisplayTextAccordingToSelectedLanguage(longTitle, false);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(List<ModelDisplayText> title) {
        this.title = title;
    }

    public void setLongTitle(List<ModelDisplayText> longTitle) {
        this.longTitle = longTitle;
    }

    public void setListSubFeature(List<Feature> listSubFeature) {
        this.listSubFeature = listSubFeature;
    }

    public String getLocalTitle() {
        return localTitle;
    }

    public String getLocalLongTitle() {
        return localLongTitle;
    }

    public List<Feature> getListSubFeature() {
        return listSubFeature;
    }
}
