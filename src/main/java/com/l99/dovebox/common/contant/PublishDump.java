/*
 * Carries the image and video parameter lists and the tags for a publish, together with a random
 * token and the id of the post being edited. The three lists are final references set once in the
 * constructor.
 */
package com.l99.dovebox.common.contant;

import android.os.Parcel;
import android.os.Parcelable;

import com.l99.params.ParamPair;

import java.util.ArrayList;
import java.util.UUID;

public final class PublishDump implements Parcelable {

    public static final Parcelable.Creator<PublishDump> CREATOR = new Parcelable.Creator<PublishDump>() {

        public PublishDump createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        public PublishDump[] newArray(int size) {
            return newArrayOf(size);
        }

        public PublishDump parseParcel(Parcel in) {
            return null;
        }

        public PublishDump[] newArrayOf(int size) {
            return null;
        }
    };
    
    public final ArrayList<ParamPair<?>> images;
    public final ArrayList<ParamPair<?>> videos;
    public final ArrayList<String> tags;
    public final long randomToken;
    /** The post being edited; 0 for a new post. */
    public long dashboardId;

    public PublishDump(ArrayList<ParamPair<?>> images, ArrayList<ParamPair<?>> videos, ArrayList<String> tags) {
        // Each instance takes the low 64 bits of a new random UUID, so two dumps built from the
        // same lists still get different tokens.
        this.randomToken = UUID.randomUUID().getLeastSignificantBits();
        // The lists are kept by reference, so changes the caller makes later show up here.
        this.images = images;
        this.videos = videos;
        this.tags = tags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
