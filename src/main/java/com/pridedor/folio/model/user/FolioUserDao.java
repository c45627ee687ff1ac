/*
 * Stores and reads FolioUser records through Active Objects, using FolioUserMapper to convert
 * between FolioUserAO rows and the model. persist creates a row from a field map such as
 * FolioUser.createFieldsMap returns. update requires the row to exist already and writes the
 * model's values onto it. load works by id and loadByKey by user key, and both return null when
 * nothing matches.
 */
package com.pridedor.folio.model.user;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.GenericActiveObjectsDao;
import com.pridedor.folio.model.exceptions.EntityNotFoundException;
import com.pridedor.folio.model.mappers.FolioUserMapper;

import java.util.List;
import java.util.Map;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioUserDao extends GenericActiveObjectsDao<FolioUserAO> {

    public static final String KT_WAGE_ERROR_DUPLICATE_ENTRY = "kt.wage.error.duplicate.entry";

    @Autowired
    private FolioUserMapper folioUserMapper;

    public FolioUser persist(Map<String, Object> fields){
        return asFolioUser(create(fields));
    }

    /**
     * Rejects a null user, then loads the row by the user's id and throws EntityNotFoundException
     * if it is gone. The mapper copies the model into the row before save. The same instance that
     * was passed in is returned, not a reloaded one.
     */
    public FolioUser update(final FolioUser user){
        Validate.notNull(user,"User object must not be null when updating");
        FolioUserAO userAO = loadAO(user.getId());
        if (userAO == null) {
            throw new EntityNotFoundException(FolioUserAO.class, user.getId());
        }

        folioUserMapper.update(user, userAO);
        userAO.save();
        return user;
    }

    public FolioUser load(Long id) {
        FolioUserAO userAO = loadAO(id);
        if (userAO != null) {
            return asFolioUser(userAO);
        }
        return null;
    }

    public FolioUser loadByKey(String userKey){
        final List<FolioUser> user = Lists.newArrayListWithCapacity(1);
        // Selects only the columns named by FolioUser.fields() where the user key matches, capped
        // at one row; the stream callback fills the one-slot list, and an empty list yields null.
        Query query = Query.select(all(FolioUser.fields())).where(userKeyClause(), userKey).limit(1);

        ao.stream(FolioUserAO.class, query, new EntityStreamCallback<FolioUserAO, Long>() {
            @Override
            public void onRowRead(FolioUserAO folioUserAO) {
                user.add(folioUserMapper.toModel(folioUserAO));
            }
        });
        return user.isEmpty() ? null : user.get(0);
    }

    private FolioUser asFolioUser(FolioUserAO userAO) {
        return folioUserMapper.toModel(userAO);
    }

    private String userKeyClause() {
        return FolioUser.USER_KEY + " = ?";
    }
}
