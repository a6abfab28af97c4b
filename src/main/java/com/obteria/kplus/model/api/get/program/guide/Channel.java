/*
 * Describes one program guide channel with its identifiers, title, type, description, logo image
 * and list of programs, all read-only once Gson fills them.
 */
package com.obteria.kplus.model.api.get.program.guide;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Channel {

    /**
     * The string fields default to empty strings, which remain when a key is missing from the
     * JSON, though an explicit JSON null replaces them.
     */
    @SerializedName("ChannelId")
    private String channelId = "";

    @SerializedName("PolicyGroupId")
    private String policyGroupId = "";

    @SerializedName("Title")
    private String channeltitle = "";

    @SerializedName("Type")
    private String channelType = "";

    @SerializedName("Description")
    private String description = "";

    @SerializedName("Image")
    private String channelLogoImage = "";

    /**
     * No default is set, so this is null when the Programs key is absent.
     */
    @SerializedName("Programs")
    private ArrayList<Program> arrayListProgram;


    public String getChannelId() {
        return channelId;
    }

    public String getPolicyGroupId() {
        return policyGroupId;
    }

    public String getChanneltitle() {
        return channeltitle;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getDescription() {
        return description;
    }

    public String getChannelLogoImage() {
        return channelLogoImage;
    }

    public ArrayList<Program> getArrayListProgram() {
        return arrayListProgram;
    }
}
