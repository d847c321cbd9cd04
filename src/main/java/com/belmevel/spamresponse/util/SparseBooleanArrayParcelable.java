/*
 * Adds Parcelable support to SparseBooleanArray so the key-to-boolean map can travel in a Bundle
 * or Intent. writeToParcel writes the entry count, then all keys, then all values, and
 * createFromParcel reads them back in that order and puts each pair into a new instance.
 */
package com.belmevel.spamresponse.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

/**
 * A helper class to properly parcel a {@link SparseBooleanArray}.
 */
public class SparseBooleanArrayParcelable extends SparseBooleanArray
        implements Parcelable {

    /**
     * Android looks this field up by the name CREATOR to rebuild instances from a Parcel.
     */
    public static Parcelable.Creator<SparseBooleanArrayParcelable> CREATOR
            = new Parcelable.Creator<SparseBooleanArrayParcelable>() {

        @Override
        public SparseBooleanArrayParcelable createFromParcel(Parcel source) {
            SparseBooleanArrayParcelable result = new SparseBooleanArrayParcelable();
            // The count comes first so the key and value arrays are allocated at the right length
            // before readIntArray and readBooleanArray fill them.
            int size = source.readInt();
            int[] keys = new int[size];
            boolean[] values = new boolean[size];
            source.readIntArray(keys);
            source.readBooleanArray(values);

            for (int i = 0; i < size; i++) {
                // Keys were written in ascending order, so rebuilding yields the same mapping.
                result.put(keys[i], values[i]);
            }
            return result;
        }

        @Override
        public SparseBooleanArrayParcelable[] newArray(int size) {
            return new SparseBooleanArrayParcelable[size];
        }

    };

    /**
     * Default constructor.
     */
    public SparseBooleanArrayParcelable() {
    }

    /**
     * Constructor.
     *
     * @param src the {@link SparseBooleanArray} that is to be parceled.
     */
    public SparseBooleanArrayParcelable(SparseBooleanArray src) {
        // Copies entries one by one by index; later changes to src do not reach this copy.
        for (int i = 0; i < src.size(); i++) {
            put(src.keyAt(i), src.valueAt(i));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both arrays are sized from size() and filled by index, keyAt(i) and valueAt(i) giving
        // the i-th pair in key order, so keys[i] and values[i] stay paired.
        final int[] keys = new int[size()];
        final boolean[] values = new boolean[size()];

        for (int i = 0; i < size(); i++) {
            keys[i] = this.keyAt(i);
            values[i] = this.valueAt(i);
        }

        dest.writeInt(this.size());
        dest.writeIntArray(keys);
        dest.writeBooleanArray(values);
    }
}
