/*
 * Orders e items so that those whose a equals the given inbox name come first, leaving every other
 * pair to the compareTo of e.
 */
package drabevio;

import com.fsck.k9.activity.e;

import java.util.Comparator;

/** The inbox first, then the folders by name. */
public class FolderSortComparator implements Comparator<e> {
    private final String inbox;

    public FolderSortComparator(String inbox) { this.inbox = inbox; }

    @Override
    public int compare(e left, e right) {
        boolean leftInbox = left.a.equals(inbox), rightInbox = right.a.equals(inbox);
        // Two inbox matches fall through to compareTo.
        if (leftInbox != rightInbox) {
            return leftInbox ? -1 : 1;
        }
        return left.compareTo(right);
    }
}
