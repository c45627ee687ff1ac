package com.pridedor.jira.plan.core.ao;

import com.pridedor.jira.plan.core.indexing.IndexQuery;
import com.pridedor.jira.plan.core.indexing.UserIndexRow;
import com.pridedor.platform.api.user.TempoUser;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Active Objects storage of the user index rows. Writes report failure as null or false.
 */
public interface AoUserIndexService {

    /**
     * Returns null when the row could not be created.
     */
    UserIndexRow createRow(UserIndexRow row);

    /**
     * Updates the row with the same unique key, or creates it when there is none.
     */
    UserIndexRow updateRow(UserIndexRow row);

    boolean updateRowsOnUserUpdate(TempoUser user);

    /**
     * The new name comes first and the old one second.
     */
    boolean updateRowsOnRoleNameChange(String newName, String oldName);

    boolean deleteRow(String uniqueKey);

    /**
     * Takes a user key; deleteRow takes the unique key of a single row.
     */
    boolean deleteRows(String userKey);

    /**
     * Returns false on failure rather than throwing.
     */
    boolean deleteAll();

    /**
     * A null query gives no rows.
     */
    List<UserIndexRow> getRows(@Nullable IndexQuery indexQuery);
}
