// Stand-in for ActiveObjects' Entity: a RawEntity with an auto-incremented int primary key ID.
package net.java.ao;

import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;

public interface Entity extends RawEntity<Integer>
{
    @AutoIncrement
    @NotNull
    @PrimaryKey("ID")
    int getID();
}
