/*
 * Models a user as a set of stored display preferences, a TempoUser identity and a
 * FolioUserPermissions object. Every permission check delegates to that permissions object, so it
 * must be set before any can/is method runs. Name, display name and active state come from the
 * TempoUser and fall back to null or false when it is absent. systemUser, sudo and impersonate
 * build new instances that differ from the source user only in permissions or identity. fields()
 * and createFieldsMap share the four key constants, so the stored columns and the values written
 * to them stay in step.
 */
package com.pridedor.folio.model.user;

import com.atlassian.jira.user.ApplicationUser;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.service.user.SystemUserPermissions;
import com.pridedor.folio.util.I18n;
import com.pridedor.platform.api.annotation.Discouraged;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Types of permissions:
 * - Folio Access
 * - Folio: view/edit
 * - Portfolio view/edit
 * - Global settings
 * - Edit rates
 */
public class FolioUser extends AbstractModel {

    private static final long serialVersionUID = -3727357506805233496L;

    /**
     * Keys that name the stored fields; fields() lists them and createFieldsMap uses them as map
     * keys, and FolioUserDao builds its user-key filter from USER_KEY.
     */
    public static final String USER_KEY = "USER_KEY";
    public static final String LAST_VERSION_SEEN = "LAST_VERSION_SEEN";
    public static final String COLUMN_DISPLAY = "COLUMN_DISPLAY";
    public static final String HIDDEN_STD_FIELDS = "HIDDEN_STD_FIELDS";

    // A hard-coded user key that indicates a system operation.
    public static final String FOLIO_SYSTEM_USER_KEY = "folio_system";

    private I18n i18n;

    private String userKey;
    private String lastVersionSeen;
    private List<Long> columnDisplayIds;
    private List<String> hiddenStdFields;
    private FolioUserPermissions permissions;

    // A model object of the user obtained from the Tempo Platform.
    private TempoUser tempoUser;


    /**
     * Appends the four keys after the base model's fields; FolioUserDao.loadByKey selects exactly
     * these columns, so a new stored preference needs its key added here.
     */
    public static String[] fields() {
        return ArrayUtils.addAll(AbstractModel.fields(), USER_KEY, LAST_VERSION_SEEN, COLUMN_DISPLAY, HIDDEN_STD_FIELDS);
    }

    public FolioUser(Long id) {
        super(id);
    }

    /**
     * Creates a system user with system permissions.
     *
     * @return a system user.
     */
    public static FolioUser systemUser(I18n i18n) {
        // The system user has a null id and no TempoUser, so getUserName and getDisplayName return
        // null and isActive returns false for it.
        FolioUser systemUser = new FolioUser(null);
        systemUser.setUserKey(FOLIO_SYSTEM_USER_KEY);
        systemUser.setPermissions(SystemUserPermissions.systemUserPermissions());
        systemUser.setI18n(i18n);
        return systemUser;
    }

    /**
     * Creates a ['disposable'] FolioUser with Jira + Folio super permissions.
     *
     * @return a super user.
     */
    public FolioUser sudo() {
        // The copy keeps id, key, i18n and TempoUser and only swaps in system permissions, leaving
        // this user unchanged; last version seen, column display ids and hidden fields are not
        // copied and stay null on the copy.
        FolioUser userWithSuperUserPermissions = new FolioUser(id);
        userWithSuperUserPermissions.setUserKey(userKey);
        userWithSuperUserPermissions.setPermissions(SystemUserPermissions.systemUserPermissions());
        userWithSuperUserPermissions.setI18n(i18n);
        userWithSuperUserPermissions.setTempoUser(tempoUser);
        return userWithSuperUserPermissions;
    }

    /**
     * The copy takes its key and identity from the given TempoUser, which must not be null, but
     * keeps this user's id and permissions, so every check answers as the impersonator would;
     * preferences are not copied.
     */
    public FolioUser impersonate(TempoUser tempoUser) {
        FolioUser impersonated = new FolioUser(id);
        impersonated.setUserKey(tempoUser.getKey());
        impersonated.setPermissions(this.permissions); // use the permissions of this (impersonator) user
        impersonated.setI18n(i18n);
        impersonated.setTempoUser(tempoUser);
        return impersonated;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getLastVersionSeen() {
        return lastVersionSeen;
    }

    public void setLastVersionSeen(String lastVersionSeen) {
        this.lastVersionSeen = lastVersionSeen;
    }

    public void setColumnDisplayIds(List<Long> columnDisplayIds) {
        this.columnDisplayIds = columnDisplayIds;
    }

    public List<Long> getColumnDisplayIds() {
        return columnDisplayIds;
    }

    public void setHiddenStdFields(List<String> hiddenStdFields) {
        this.hiddenStdFields = hiddenStdFields;
    }

    public List<String> getHiddenStdFields() {
        return hiddenStdFields;
    }

    /**
     * Flattens both lists into pipe-joined strings in the shape FolioUserDao.persist stores, for
     * example column ids [3, 7] become "3|7" and an empty list becomes an empty string.
     */
    public static Map<String, Object> createFieldsMap(String userKey, String lastVersionSeen, List<Long> columnDisplay, List<String> stdColumnDisplay) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(USER_KEY, userKey);
        map.put(LAST_VERSION_SEEN, lastVersionSeen);
        map.put(COLUMN_DISPLAY, StringUtils.join(columnDisplay, "|"));
        map.put(HIDDEN_STD_FIELDS, StringUtils.join(stdColumnDisplay, "|"));
        return map;
    }

    public String getUserName() {
        if(tempoUser == null){
            return null;
        }
        return tempoUser.getUsername();
    }

    public String getDisplayName() {
        if(tempoUser == null){
            return null;
        }
        return tempoUser.getDisplayName();
    }

    public boolean isActive() {
        return tempoUser != null && tempoUser.isActive();
    }

    /**
     * equals is called on the folio's owner key, so that key must be non-null; a null user key on
     * this side simply yields false.
     */
    public boolean isOwner(IFolio folio) {
        return folio.getOwnerUserKey().equals(userKey);
    }

    public I18n getI18n() {
        return i18n;
    }

    public void setI18n(I18n i18n) {
        this.i18n = i18n;
    }

    /**
     * Callers must pass a Folio or a Portfolio, since any other IFolio is cast to Portfolio.
     */
    public boolean canEdit(IFolio folio){
        if(folio instanceof Folio){
            return canEdit((Folio) folio);
        }
        return canEdit((Portfolio) folio);
    }

    public boolean canView(IFolio folio) {
        return permissions.canView(folio);
    }

    public boolean canEdit(Folio folio) {
        return permissions.canEdit(folio);
    }

    public boolean canManage(Folio folio) {
        return permissions.canEdit(folio);
    }

    public boolean canEdit(Portfolio portfolio) {
        return permissions.canEdit(portfolio);
    }

    public boolean canEditGlobalSettings() {
        return permissions.canEditGlobalSettings();
    }

    public boolean canEditIfNotOwner(IFolio folio){
        if(folio instanceof Folio){
            return canEditIfNotOwner((Folio) folio);
        }
        return canEditIfNotOwner((Portfolio) folio);
    }

    /**
     * When columnDisplayIds is set, even to an empty list, it alone decides, so ids [5] keep only
     * the field with id 5 whatever its own display flag; only a null list falls back to each
     * field's isDisplay. The result is a new list in input order.
     */
    public List<FolioCustomField> getCustomFieldsToDisplay(List<FolioCustomField> folioCustomFields){
        return Lists.newArrayList(Iterables.filter(folioCustomFields, new Predicate<FolioCustomField>() {
            @Override
            public boolean apply(FolioCustomField folioCustomField) {
                if (columnDisplayIds != null) {
                    return columnDisplayIds.contains(folioCustomField.getId());
                }
                return folioCustomField.isDisplay();
            }
        }));
    }

    /**
     * Check if the user can edit the folio if he/she is not the owner
     */
    public boolean canEditIfNotOwner(Folio folio) {
        return permissions.canEditIfNotOwner(folio);
    }

    public boolean canEditIfNotOwner(Portfolio portfolio) {
        return permissions.canEditIfNotOwner(portfolio);
    }

    /**
     *
     * @return <code>true</code> if this user can access Folio
     */
    public boolean canAccessFolio(){
        return permissions.canAccessFolio();
    }

    public boolean canManageRates() {
        return permissions.canManageRates();
    }

    public boolean canEdit(Folio folio, Baseline baseline) {
        return permissions.canEdit(folio, baseline);
    }

    public void setPermissions(FolioUserPermissions permissions) {
        this.permissions = permissions;
    }

    public boolean isJIRAAdmin() {
        return permissions.isJIRAAdmin();
    }

    public boolean isFolioSuperAdmin() {
        return permissions.isFolioSuperAdmin();
    }

    public TempoUser getTempoUser() {
        return tempoUser;
    }

    public void setTempoUser(TempoUser tempoUser) {
        this.tempoUser = tempoUser;
    }

    /**
     * Converts this folio user into an application user. Please note this is strongly discouraged, and should only be
     * done by services that do not have an equivalent tempo service.
     * @return the application user, which is a model from Jira.
     */
    @Discouraged(reason = "This is a Jira class.", possibleAlternative = "getTempoUser()")
    public ApplicationUser getApplicationUser() {
        // Builds the Jira user from the TempoUser, so it depends on setTempoUser having been
        // called.
        return JiraUserUtils.toApplicationUser(tempoUser);
    }

    /**
     * Resets the current permissions so that they are obtained again.
     */
    public void flushPermissions() {
        permissions.flush();
    }

    public boolean canSeeCostRates(Folio folio, ExpenditureCollectionType expenditureCollectionType) {
        return permissions.canSeeCostRates(folio, expenditureCollectionType);
    }

    public boolean canSeeCostRates(Folio folio, Position position) {
        return permissions.canSeeCostRates(folio, position);
    }
}
