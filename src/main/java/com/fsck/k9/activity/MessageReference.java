/*
 * Parcelable pointer to one message: account uuid, folder name and uid, plus a fourth string,
 * flag. Equality and hashing use only the first three, so references that differ only in flag are
 * equal. Writing to a parcel and reading from it handle the four strings in the same order.
 */
package com.fsck.k9.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/** Points at one message: account, folder and uid, with a flag that travels along with it. */
public class MessageReference implements Parcelable {
    private final String accountUuid, folder, uid, flag;

    public MessageReference(String accountUuid, String folder, String uid, String flag) {
        this.accountUuid = accountUuid;
        this.folder = folder;
        this.uid = uid;
        this.flag = flag;
    }

    public String b() { return accountUuid; }
    public String c() { return folder; }
    public String getUid() { return uid; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageReference)) {
            return false;
        }
        MessageReference other = (MessageReference) o;
        // accountUuid, folder and uid must be non-null on this object, because equals calls
        // methods on them.
        return accountUuid.equals(other.accountUuid) && folder.equals(other.folder) && uid.equals(other.uid);
    }

    @Override
    public int hashCode() { return Objects.hash(accountUuid, folder, uid); }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order must match the constructor arguments in createFromParcel.
        out.writeString(accountUuid);
        out.writeString(folder);
        out.writeString(uid);
        out.writeString(flag);
    }

    public static final Creator<MessageReference> CREATOR = new Creator<MessageReference>() {
        @Override
        public MessageReference createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads come back in the order
            // they were written.
            return new MessageReference(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public MessageReference[] newArray(int size) { return new MessageReference[size]; }
    };
}
