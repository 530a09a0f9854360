/*
 * Holds a message search that is filled through setters and turned into SQL by buildWhere.
 * And-conditions, or-conditions and folders sit in separate lists. buildWhere joins every
 * and-condition with AND, wraps the or-conditions in one bracketed OR group and adds an IN list
 * for the folders. Each bound value goes into args in the order its placeholder appears. The whole
 * state also travels through a Parcel, written and read field by field in one fixed order.
 */
package com.fsck.k9.search;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A search over the local stores: all "and" conditions hold, at least one "or" condition holds when
 * there are any, and the message is in one of the folders when folders are given. No account means
 * every account.
 */
public class LocalSearch implements SearchSpecification {
    public static final String ALL_ACCOUNTS = "allAccounts";
    /**
     * Indexed by the ordinal of SearchSpecification.b, so the entries must keep that enum's order
     * from SENDER to THREAD_ID; INTEGRATE has no column and is handled before the lookup.
     */
    private static final String[] COLUMNS = {"sender_list", "subject", "text", "flagged", "read", "attachment_count",
            "thread_root"};

    private String name;
    private boolean manualSearch;
    /**
     * Keeps insertion order and drops duplicates; empty means the search covers every account.
     */
    private final Set<String> accountUuids = new LinkedHashSet<>();
    private final List<String> folders = new ArrayList<>();
    private final List<SearchCondition> andConditions = new ArrayList<>(), orConditions = new ArrayList<>();

    public LocalSearch() {
        this("");
    }

    public LocalSearch(String name) {
        this.name = name;
    }

    public void a(b field, String value, a_2 attribute) { andConditions.add(new SearchCondition(field, attribute, value)); }

    public void b(SearchCondition condition) { orConditions.add(condition); }

    public void a(boolean manual) { manualSearch = manual; }

    public boolean isManualSearch() { return manualSearch; }

    /**
     * ALL_ACCOUNTS empties the set, which widens the search to every account, and null is ignored;
     * a later uuid narrows the search again.
     */
    public void b(String uuid) {
        if (ALL_ACCOUNTS.equals(uuid)) {
            accountUuids.clear();
        } else if (uuid != null) {
            accountUuids.add(uuid);
        }
    }

    /**
     * Runs b on each entry in order, so an ALL_ACCOUNTS entry drops every uuid added before it but
     * keeps those after it.
     */
    public void a(String[] uuids) {
        for (String uuid : uuids) {
            b(uuid);
        }
    }

    public void c(String folder) { folders.add(folder); }

    public List<String> b() { return folders; }

    public String e() { return name; }

    public String[] g() { return accountUuids.toArray(new String[0]); }

    public boolean h() { return accountUuids.isEmpty(); }

    public boolean includesAccount(String uuid) { return h() || accountUuids.contains(uuid); }

    /**
     * The and-conditions come first and the or-conditions after, so the returned list no longer
     * shows which group a condition came from.
     */
    public List<SearchCondition> getConditions() {
        List<SearchCondition> all = new ArrayList<>(andConditions);
        all.addAll(orConditions);
        return all;
    }

    /**
     * The WHERE clause over messages m joined with folders f for an account whose inbox is given;
     * the values go into args.
     */
    public String buildWhere(String inbox, List<String> args) {
        StringBuilder sql = new StringBuilder("m.deleted = 0");
        for (SearchCondition condition : andConditions) {
            sql.append(" AND ").append(condition(condition, inbox, args));
        }
        if (!orConditions.isEmpty()) {
            sql.append(" AND (");
            // Example: or-conditions FLAGGED EQUALS "1" and READ EQUALS "0" give " AND (m.flagged
            // = ? OR m.read = ?)", with "1" and then "0" added to args.
            for (int i = 0; i < orConditions.size(); i++) {
                sql.append(i > 0 ? " OR " : "").append(condition(orConditions.get(i), inbox, args));
            }
            sql.append(")");
        }
        if (!folders.isEmpty()) {
            sql.append(" AND f.name IN (");
            for (int i = 0; i < folders.size(); i++) {
                // One placeholder per folder, so folders "Inbox" and "Sent" give "f.name IN (?,
                // ?)", with both names added to args.
                sql.append(i > 0 ? ", ?" : "?");
                args.add(folders.get(i));
            }
            sql.append(")");
        }
        return sql.toString();
    }

    private static String condition(SearchCondition condition, String inbox, List<String> args) {
        // The condition's value is not read here; the given inbox name is bound instead.
        if (condition.field == b.INTEGRATE) {
            args.add(inbox);
            return "f.name = ?";
        }
        String column = "m." + COLUMNS[condition.field.ordinal()];
        switch (condition.attribute) {
            case CONTAINS:
                // Backslash is escaped first so that the escapes added for % and _ are not
                // doubled; "50%_off" becomes "%50\%\_off%", which matches that text literally
                // anywhere in the column.
                args.add("%" + condition.value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%");
                return column + " LIKE ? ESCAPE '\\'";
            case EQUALS:
                args.add(condition.value);
                return column + " = ?";
            // NOT_EQUALS, and any other attribute, ends up here.
            default:
                args.add(condition.value);
                return column + " != ?";
        }
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // createFromParcel reads these back in exactly this order, so adding or moving a field
        // needs the same change there.
        out.writeString(name);
        out.writeInt(manualSearch ? 1 : 0);
        // Copied into a list because writeStringList takes a List, not a Set.
        out.writeStringList(new ArrayList<>(accountUuids));
        out.writeStringList(folders);
        out.writeTypedList(andConditions);
        out.writeTypedList(orConditions);
    }

    public static final Creator<LocalSearch> CREATOR = new Creator<LocalSearch>() {
        @Override
        public LocalSearch createFromParcel(Parcel in) {
            LocalSearch search = new LocalSearch(in.readString());
            search.manualSearch = in.readInt() == 1;
            List<String> list = new ArrayList<>();
            in.readStringList(list);
            search.accountUuids.addAll(list);
            in.readStringList(search.folders);
            in.readTypedList(search.andConditions, SearchCondition.CREATOR);
            in.readTypedList(search.orConditions, SearchCondition.CREATOR);
            return search;
        }

        @Override
        public LocalSearch[] newArray(int size) { return new LocalSearch[size]; }
    };
}
