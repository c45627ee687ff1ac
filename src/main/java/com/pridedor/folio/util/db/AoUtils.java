/*
 * Deletes Active Objects entities in chunks of at most 500, flushing each chunk before deleting
 * it. A null service or a null array makes the call return without doing anything.
 */
package com.pridedor.folio.util.db;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Entity;

import java.util.List;

import net.java.ao.RawEntity;

public class AoUtils {

    private final static int BATCH_SIZE = 500;

    public static void deleteEntitiesSafely(ActiveObjects ao, Entity[] entities) {
        if (ao == null) {
            return;
        }
        if (entities == null) {
            return;
        }

        // Partitioning 1,201 entities gives batches of 500, 500 and 201.
        List<List<Entity>> entityBatches = Lists.partition(Lists.newArrayList(entities), BATCH_SIZE);
        for (List<Entity> entityBatch : entityBatches) {
            final RawEntity<?>[] toDelete = entityBatch.toArray(new RawEntity<?>[0]);
            // Pending changes on the entities in this chunk are written out before the chunk is
            // deleted.
            ao.flush(toDelete);
            ao.delete(toDelete);
        }
    }

}
