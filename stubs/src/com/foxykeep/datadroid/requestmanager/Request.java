/*
 * Stand-in for DataDroid's Request (com.foxykeep.datadroid), which no registry serves.
 * A request type plus string parameters. It is Parcelable so that it travels in the Intent that
 * starts the RequestService and can be kept in saved instance state; two requests are equal when
 * they have the same type and the same parameters.
 */
package com.foxykeep.datadroid.requestmanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public final class Request implements Parcelable {

    private final int mRequestType;
    private final HashMap<String, String> mParams = new HashMap<String, String>();

    public Request(int requestType) {
        mRequestType = requestType;
    }

    public int getRequestType() {
        return mRequestType;
    }

    public void put(String name, String value) {
        mParams.put(name, value);
    }

    public String getString(String name) {
        return mParams.get(name);
    }

    public boolean contains(String name) {
        return mParams.containsKey(name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Request)) {
            return false;
        }
        Request other = (Request) o;
        return mRequestType == other.mRequestType && mParams.equals(other.mParams);
    }

    @Override
    public int hashCode() {
        return 31 * mRequestType + mParams.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRequestType);
        dest.writeInt(mParams.size());
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            Request request = new Request(in.readInt());
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                request.mParams.put(in.readString(), in.readString());
            }
            return request;
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
