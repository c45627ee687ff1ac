// Stand-in for OfBiz's DatabaseType: the kind of database, by its field type name.
package org.ofbiz.core.entity.jdbc.dbtype;

public class DatabaseType
{
    private final String fieldTypeName;

    public DatabaseType(String fieldTypeName)
    {
        this.fieldTypeName = fieldTypeName;
    }

    public String getFieldTypeName()
    {
        return fieldTypeName;
    }
}
