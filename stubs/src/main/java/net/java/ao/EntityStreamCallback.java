// Stand-in for ActiveObjects' EntityStreamCallback: called once for each row a stream reads.
package net.java.ao;

public interface EntityStreamCallback<T, K>
{
    void onRowRead(T entity);
}
