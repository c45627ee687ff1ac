// Replacement for the core add-on's DBUtils: clearing an ActiveObjects table.
package com.pridedor.core.utils;

import com.atlassian.activeobjects.external.ActiveObjects;

import net.java.ao.RawEntity;

public final class DBUtils
{
    private DBUtils()
    {
    }

    /** Deletes every row of the entity's table. */
    public static <T extends RawEntity<K>, K> void deleteAllFromAOTable(ActiveObjects ao, Class<T> type)
    {
        T[] rows = ao.find(type);
        if (rows.length > 0)
        {
            ao.delete(rows);
        }
    }
}
