package com.pridedor.folio.service.user;

import com.atlassian.jira.user.ApplicationUser;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.model.user.FolioUserDao;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class FolioUserServiceImpl extends AbstractResultService implements FolioUserService {

    /**
     * Entries are lowercase so they match ids lowered in updateHiddenStdFields; "startDate"
     * becomes "startdate".
     */
    public static List<String> supportedHideableFields = Lists.newArrayList("owner", "status", "startDate".toLowerCase(), "endDate".toLowerCase());

    @Autowired
    private FolioUserDao folioUserDao;

    @Autowired
    private UserRepository userRepository;


    @Override
    public void updateLastSeenVersion(FolioUser folioUser, String version) {
        folioUser.setLastVersionSeen(version);
        folioUserDao.update(folioUser);
    }


    /**
     * swaps a column in the portfolio screen table from non-displayed to displayed or vice versa
     * @param columnId  the ID of the FolioCustomField column to be swapped
     */
    @Override
    public void updateColumnToDisplay(FolioUser user, Folio defaultFolio, Long columnId) {
        // if there is no column with the provided id, nothing should be done
        //
        if(defaultFolio.getFolioCustomField(columnId) == null) {
            // An unknown column id leaves the user's stored columns unchanged and skips the
            // update.
            return;
        }

        // we need to build the new displayed columns list after the operation
        // rather than strictly remove or add the provided columnId, we filter the
        // list for changes on the columnId as the list may become corrupt at some point.
        // This way, the columnId will be toggled and the list cleared from other corruption as long
        // as the given columnId is still in existence.
        //
        List<Long> displayedColumnIds = Lists.newArrayList();

        // Becomes true when columnId is already displayed, which turns this call into a removal.
        boolean columnDisplayed = false;

        List<FolioCustomField> currentColumns = user.getCustomFieldsToDisplay(defaultFolio.getFolioCustomFields());

        // iterate over the currently displayed columns; if it is also the one changed,
        // set the state to not displaying it; if its not, add the column to the displayed list
        for(FolioCustomField currentColumn : currentColumns) {
            // Ids are Long objects, so equals is required; == would compare references.
            if(!currentColumn.getId().equals(columnId)) {
                displayedColumnIds.add(currentColumn.getId());
            }else {
                columnDisplayed = true;
            }
        }

        // if the column wasn't marked for display yet, its time to add it
        if(!columnDisplayed) {
            // perform a very slight assertion in case the provided column is still existent
            if(defaultFolio.getFolioCustomField(columnId) != null)
                displayedColumnIds.add(columnId);
        }

        // Persists the rebuilt list, e.g. displayed [3, 5] toggled with 5 gives [3], and toggled
        // with 7 gives [3, 7].
        user.setColumnDisplayIds(displayedColumnIds);
        folioUserDao.update(user);
    }

    /**
     * Swaps a standard columns to be displayed/hidden in the portfolio screen using
     * the same approach as {@link FolioUserService#updateColumnToDisplay(FolioUser, com.pridedor.folio.model.Folio, Long)}.
     * This method is implemented separately from the previous one because FolioUser has two distinct fields
     * for hidden standard columns and custom columns.
     *
     * @param hiddenColumnId    the id of the column in question. Columns that are not hideable
     *                          standard columns are ignored.
     */
    @Override
    public void updateHiddenStdFields(FolioUser user, Folio defaultFolio, String hiddenColumnId) {

        // make sure we deal with a id which is in lowercase
        hiddenColumnId = hiddenColumnId.toLowerCase();

        // assert that only hideable standard columns are dealt with
        if(!supportedHideableFields.contains(hiddenColumnId))
            return;


        // again, we need to build the new hidden columns state after the operation
        //
        List<String> onScreenColumnsAfter;

        // Hidden columns can hold stale or repeated ids; the loop below keeps only ids listed in
        // supportedHideableFields.
        List<String> hiddenColumns = user.getHiddenStdFields();

        // if there was no set of stored hidden columns yet, simply create a new set with the given column
        //
        if(hiddenColumns == null || hiddenColumns.isEmpty()) {
            // With nothing stored yet, the call can only hide, so the list is just the given id.
            onScreenColumnsAfter = Lists.newArrayList(hiddenColumnId);
        } else {

            // here, the current set has been retrieved and updated. this is just a method
            // to be sure that the collection will not contain non-hideable columns and duplicates
            List<String> updatedColumnSet = Lists.newArrayList();

            // iterate over the currently hidden columns; if it is also the one changed,
            // drop it so it gets displayed again; if its not, keep it in the hidden list
            for(String columnId : hiddenColumns) {

                // Stored ids are compared against the lowercase list, so a stored mixed-case id
                // such as "startDate" is dropped here.
                if(!supportedHideableFields.contains(columnId) || columnId.equalsIgnoreCase(hiddenColumnId))
                    continue;

                updatedColumnSet.add(columnId);
            }


            // if the column wasn't marked for hiding yet, its time to add it
            if(!hiddenColumns.contains(hiddenColumnId)) {
                // Decides from the original list: an id present there is removed (toggled to
                // visible), while an absent one is appended (hidden).
                updatedColumnSet.add(hiddenColumnId);
            }

            onScreenColumnsAfter = updatedColumnSet;
        }


        user.setHiddenStdFields(onScreenColumnsAfter);
        folioUserDao.update(user);
    }


    /**
     * Returns null when no user is authenticated.
     */
    @Override
    public FolioUser getLoggedInUser() {
        Optional<TempoUser> loggedInUser = authContext.findAuthenticatedUser();
        if (!loggedInUser.isPresent()){
            return null;
        }
        return getFolioUser(loggedInUser.get());
    }

    @Override
    public FolioUser getFolioUser(String userKey) {
        return getFolioUser(userRepository.getUserByKey(userKey));
    }

    @Override
    public FolioUser getFolioUser(ApplicationUser user) {
        return getFolioUser(JiraUserUtils.toTempoUser(user));
    }
    /**
     * A null user gives null; a user without a stored FolioUser gets one created first, so a known
     * user always gets a persisted record.
     */
    @Override
    public FolioUser getFolioUser(TempoUser user) {
        if (user == null) {
            return null;
        }
        FolioUser folioUser = folioUserDao.loadByKey(user.getKey());
        if (folioUser == null) {
            folioUser = createFolioUser(user.getKey());
        }
        return initializeFolioUserFromJiraUser(folioUser, user);
    }

    @Override
    public FolioUser createFolioUser(String userKey) {
        // New users are persisted with "none" as the last version seen and null for the remaining
        // fields.
        return folioUserDao.persist(FolioUser.createFieldsMap(userKey, "none", null, null));
    }

    /**
     * Attaches the transient user, I18n and permissions; these are set on every load and not read
     * from storage.
     */
    private FolioUser initializeFolioUserFromJiraUser(FolioUser folioUser, TempoUser user) {
        if (user == null) {
            return folioUser;
        }
        folioUser.setTempoUser(user);
        folioUser.setI18n(i18nFactoryService.getI18n(user));
        folioUser.setPermissions(folioPermissionService.getUserPermissions(folioUser));
        return folioUser;
    }

}
