/*
 * Declares the parcelable search contract, the enum of fields a condition can test, the enum of
 * comparison kinds, and SearchCondition, an immutable field, attribute and value triple that
 * travels through a Parcel as three strings.
 */
package com.fsck.k9.search;

import android.os.Parcel;
import android.os.Parcelable;

/** What a message list shows: conditions on message fields, accounts and folders. */
public interface SearchSpecification extends Parcelable {
    /** The message fields a condition tests; INTEGRATE "1" keeps each account's inbox. */
    enum b { SENDER, SUBJECT, MESSAGE_CONTENTS, FLAGGED, READ, ATTACHMENT_COUNT, THREAD_ID, INTEGRATE }

    /**
     * LocalSearch builds LIKE for CONTAINS, = for EQUALS and != for every other constant.
     */
    enum a_2 { CONTAINS, EQUALS, NOT_EQUALS }

    class SearchCondition implements Parcelable {
        public final b field;
        public final a_2 attribute;
        public final String value;

        public SearchCondition(b field, a_2 attribute, String value) {
            this.field = field;
            this.attribute = attribute;
            this.value = value;
        }

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Enums are written by name and read back through valueOf, which throws
            // IllegalArgumentException for a name that no constant has; the read order matches
            // this write order.
            out.writeString(field.name());
            out.writeString(attribute.name());
            out.writeString(value);
        }

        public static final Creator<SearchCondition> CREATOR = new Creator<SearchCondition>() {
            @Override
            public SearchCondition createFromParcel(Parcel in) {
                return new SearchCondition(b.valueOf(in.readString()), a_2.valueOf(in.readString()), in.readString());
            }

            @Override
            public SearchCondition[] newArray(int size) { return new SearchCondition[size]; }
        };
    }
}
