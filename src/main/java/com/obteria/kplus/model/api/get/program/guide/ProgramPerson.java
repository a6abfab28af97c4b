/*
 * Holds the actor and director name lists for a program as Gson reads them, and copies both lists
 * through a Parcel, actors first, then directors.
 */
package com.obteria.kplus.model.api.get.program.guide;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This class store program Persons information of Programguide api
 */
public class ProgramPerson implements Parcelable {

    @SerializedName("Actor")
    private ArrayList<String> actorList;

    @SerializedName("Director")
    private ArrayList<String> directorList;

    public ArrayList<String> getActorList() {
        return actorList;
    }

    public ArrayList<String> getDirectorList() {
        return directorList;
    }

    /**
     * createStringArrayList returns null when a null list was written, so a missing Actor or
     * Director key stays null after the round trip.
     */
    protected ProgramPerson(Parcel parcel) {
        actorList = parcel.createStringArrayList();
        directorList = parcel.createStringArrayList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This must keep the same order that the Parcel constructor reads.
        parcel.writeStringList(actorList);
        parcel.writeStringList(directorList);
    }

    /**
     * Needed by the readParcelable call that rebuilds this object inside a parcelled Program.
     */
    public static final Creator<ProgramPerson> CREATOR = new Creator<ProgramPerson>() {
        @Override
        public ProgramPerson createFromParcel(Parcel in) {
            return new ProgramPerson(in);
        }

        @Override
        public ProgramPerson[] newArray(int size) {
            return new ProgramPerson[size];
        }
    };
}
