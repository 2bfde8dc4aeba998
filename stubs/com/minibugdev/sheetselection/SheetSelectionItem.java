// Stand-in for SheetSelection (bottom-sheet list), which cannot be had here: written from its callers.
package com.minibugdev.sheetselection;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for SheetSelection's SheetSelectionItem (the library is not available here): one row of the sheet, a key, the text shown and an optional icon.
 */
public class SheetSelectionItem implements Parcelable {
    public String key;
    public String value;
    public Integer icon;

    public SheetSelectionItem(String key, String value, Integer icon) {
        this.key = key;
        this.value = value;
        this.icon = icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
        dest.writeValue(icon);
    }

    public static final Creator<SheetSelectionItem> CREATOR = new Creator<SheetSelectionItem>() {
        @Override
        public SheetSelectionItem createFromParcel(Parcel in) {
            return new SheetSelectionItem(in.readString(), in.readString(), (Integer) in.readValue(Integer.class.getClassLoader()));
        }

        @Override
        public SheetSelectionItem[] newArray(int size) {
            return new SheetSelectionItem[size];
        }
    };
}
