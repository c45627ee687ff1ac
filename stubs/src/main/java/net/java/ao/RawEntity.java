// Stand-in for ActiveObjects' RawEntity: an entity interface whose instances are rows, K the primary key type.
package net.java.ao;

public interface RawEntity<K>
{
    /** Writes the values set since the last save to the row. */
    void save();
}
