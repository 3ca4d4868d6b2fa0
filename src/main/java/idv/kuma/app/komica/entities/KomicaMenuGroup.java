/*
 * Parcelable menu group holding a sort order, flag bits, a title and a list of members.
 * writeToParcel and the Parcel constructor must keep the same order: sortOrder, flags, title.
 * Members are not written, so a group read back from a parcel has the empty default list.
 */
package idv.kuma.app.komica.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

public class KomicaMenuGroup implements Parcelable {

    private int sortOrder;
    private int flags;
    private String title;
    /**
     * Collections.emptyList is immutable; adding to the list from getMembers before setMembers
     * throws UnsupportedOperationException.
     */
    private List<KomicaMenuMember> members = Collections.emptyList();

    public KomicaMenuGroup() {
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public List<KomicaMenuMember> getMembers() {
        return members;
    }

    public String getTitle() {
        return title;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the reads in the Parcel constructor, or the fields
        // are read into the wrong places.
        dest.writeInt(this.sortOrder);
        // The flags parameter shadows the field; this.flags writes the group's stored flags, not
        // the parcel write flags.
        dest.writeInt(this.flags);
        dest.writeString(this.title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    protected KomicaMenuGroup(Parcel in) {
        // Field initializers still run here, so members is the empty list, not null.
        this.sortOrder = in.readInt();
        this.flags = in.readInt();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<KomicaMenuGroup> CREATOR = new Parcelable
            .Creator<KomicaMenuGroup>() {
        @Override
        public KomicaMenuGroup createFromParcel(Parcel source) {
            return new KomicaMenuGroup(source);
        }

        @Override
        public KomicaMenuGroup[] newArray(int size) {
            return new KomicaMenuGroup[size];
        }
    };

    /**
     * The list is stored by reference; later changes to it show through getMembers.
     */
    public void setMembers(List<KomicaMenuMember> members) {
        this.members = members;
    }
}
