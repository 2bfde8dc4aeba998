// Stand-in for SheetSelection (bottom-sheet list), which cannot be had here: written from its callers.
package x6;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for SheetSelection's SheetSelectionItem (the library is not available here), under
 * the name its callers use: one row of the sheet, a key, the text shown and an optional icon.
 */
public class d_2 implements Parcelable {
    public String key;
    public String value;
    public Integer icon;

    public d_2(String key, String value, Integer icon) {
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

    public static final Creator<d_2> CREATOR = new Creator<d_2>() {
        @Override
        public d_2 createFromParcel(Parcel in) {
            return new d_2(in.readString(), in.readString(), (Integer) in.readValue(Integer.class.getClassLoader()));
        }

        @Override
        public d_2[] newArray(int size) {
            return new d_2[size];
        }
    };
}
