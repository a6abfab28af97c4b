/*
 * Response wrapper for the Contents array of programs. Nothing initializes the list, so it is null
 * whenever the JSON lacks that key.
 */
package com.obteria.kplus.model.api.get.content;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.api.BaseResponse;
import com.obteria.kplus.model.api.get.program.guide.Program;

import java.util.ArrayList;

public class GetContent extends BaseResponse {

    @SerializedName("Contents")
    private ArrayList<Program> arrayListProgram;

    public ArrayList<Program> getArrayListProgram() {
        return arrayListProgram;
    }
}
