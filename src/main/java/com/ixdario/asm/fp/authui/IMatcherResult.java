/*
 * Parcelable carrier for a matcher outcome: an int result, which starts at 5, and two strings that
 * start as null. writeToParcel and the Parcel constructor must handle the fields in the same order
 * (int, string, string), or a received object will be misread.
 */
package com.ixdario.asm.fp.authui;

import android.os.Parcel;
import android.os.Parcelable;

public class IMatcherResult implements Parcelable {

	public int result = 5;
	public String uvt = null;
	public String userId = null;
	
	public IMatcherResult() {}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so adding a field means
	 * changing both methods together.
	 */
	public IMatcherResult(Parcel in) {
		result = in.readInt();
		uvt = in.readString();
		userId = in.readString();
	}
    
    @Override
    public int describeContents() {
            return 0;
    }
 
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result);
        dest.writeString(uvt);
        dest.writeString(userId);
    }
 
    /**
     * Android uses this static CREATOR to rebuild instances on the receiving side, by way of the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<IMatcherResult> CREATOR = new Parcelable.Creator<IMatcherResult>() {
        @Override
        public IMatcherResult createFromParcel(Parcel in) {
            return new IMatcherResult(in);
        }
 
        @Override
        public IMatcherResult[] newArray(int size) {
            return new IMatcherResult[size];
        }
    };
}
