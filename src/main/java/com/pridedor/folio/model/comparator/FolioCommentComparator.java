/*
 * Orders comments by ascending creation time. Null comments come first, then comments with no
 * creation time, and two nulls at either level compare equal.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.comment.Comment;

import java.util.Comparator;

public class FolioCommentComparator implements Comparator<Comment> {

    @Override
    public int compare(Comment comment1, Comment comment2) {
        if (comment1 == null) {
            return comment2 == null ? 0 : -1;
        }
        
        if (comment2 == null) {
            return 1;
        }
        
        return compareNonNull(comment1, comment2);
    }

    /**
     * This method is public and skips the null checks on the comments themselves, so calling it
     * with a null comment throws NullPointerException.
     */
    public int compareNonNull(Comment comment1, Comment comment2) {
        if (comment1.getCreated() == null) {
            return comment2.getCreated() == null ? 0 : -1;
        }

        if (comment2.getCreated() == null) {
            return 1;
        }

        return comment1.getCreated().compareTo(comment2.getCreated());
    }
}
