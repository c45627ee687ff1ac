/*
 * Converts per-user settings records to models and back. The displayed column ids and the hidden
 * standard fields are stored as pipe-separated strings and parsed into arrays by CollectionUtils
 * on read.
 */
package com.pridedor.folio.model.mappers;

import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.model.user.FolioUserAO;
import com.pridedor.folio.util.CollectionUtils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class FolioUserMapper extends AbstractAOMapper<FolioUserAO, FolioUser>
        implements AOMapper<FolioUserAO, FolioUser> {

    @Override
    public FolioUser toModel(FolioUserAO record) {
        // A null record gives a null model rather than an exception.
        if (record == null) {
            return null;
        }
        FolioUser user = new FolioUser(record.getId());
        user.setUserKey(record.getUserKey());
        user.setLastVersionSeen(record.getLastVersionSeen());
        user.setColumnDisplayIds(CollectionUtils.pipeSeparatedLongToArray(record.getColumnDisplay()));
        user.setHiddenStdFields(CollectionUtils.pipeSeparatedStringToArray(record.getHiddenStdFields()));

        return user;
    }

    @Override
    public void update(FolioUser source, FolioUserAO target) {
        target.setUserKey(source.getUserKey());
        target.setLastVersionSeen(source.getLastVersionSeen());
        // Both arrays are joined with "|", so column ids 3, 7 and 12 are stored as "3|7|12" and
        // split back into an array on read.
        target.setColumnDisplay(StringUtils.join(source.getColumnDisplayIds(), "|"));
        target.setHiddenStdFields(StringUtils.join(source.getHiddenStdFields(), "|"));
    }
}
