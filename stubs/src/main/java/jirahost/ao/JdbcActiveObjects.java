// Part of the Jira host stand-in: ActiveObjects over JDBC (H2), entities as dynamic proxies on the tables AO_2D3BEA_<TABLE>.
package jirahost.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.sql.DataSource;
import net.java.ao.DBParam;
import net.java.ao.EntityStreamCallback;
import net.java.ao.ManyToMany;
import net.java.ao.OneToMany;
import net.java.ao.OneToOne;
import net.java.ao.Polymorphic;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.schema.Default;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;
import net.java.ao.schema.Unique;

public class JdbcActiveObjects implements ActiveObjects
{
    private final DataSource dataSource;
    private final Map<Class<?>, EntityInfo> infos = new ConcurrentHashMap<>();

    public JdbcActiveObjects(DataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    @Override
    @SafeVarargs
    public final void migrate(Class<? extends RawEntity<?>>... entities)
    {
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement())
        {
            for (Class<?> type : entities)
            {
                if (type.isAnnotationPresent(Polymorphic.class) && !type.isAnnotationPresent(Table.class))
                {
                    continue; // a supertype: its subtypes have the tables
                }
                EntityInfo info = info(type);
                Set<String> existing = new HashSet<>();
                DatabaseMetaData metaData = connection.getMetaData();
                try (ResultSet columns = metaData.getColumns(null, null, info.table, null))
                {
                    while (columns.next())
                    {
                        existing.add(columns.getString("COLUMN_NAME"));
                    }
                }
                if (existing.isEmpty())
                {
                    List<String> definitions = new ArrayList<>();
                    for (EntityInfo.Column column : info.columns.values())
                    {
                        definitions.add(definition(info, column, true));
                    }
                    statement.execute("CREATE TABLE " + q(info.table) + " (" + String.join(", ", definitions) + ")");
                }
                for (EntityInfo.Column column : info.columns.values())
                {
                    if (!existing.isEmpty() && !existing.contains(column.name))
                    {
                        statement.execute("ALTER TABLE " + q(info.table) + " ADD COLUMN " + definition(info, column, false));
                    }
                    if (column.annotation(Indexed.class) != null)
                    {
                        statement.execute("CREATE INDEX IF NOT EXISTS " + q("IX_" + info.table + "_" + column.name)
                                + " ON " + q(info.table) + " (" + q(column.name) + ")");
                    }
                }
            }
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("Cannot create the tables: " + e.getMessage(), e);
        }
    }

    @Override
    public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params)
    {
        Map<String, Object> values = new LinkedHashMap<>();
        for (DBParam param : params)
        {
            values.put(param.getField(), param.getValue());
        }
        return create(type, values);
    }

    @Override
    public <T extends RawEntity<K>, K> T create(Class<T> type, Map<String, Object> params)
    {
        EntityInfo info = info(type);
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        Object key = null;
        for (Map.Entry<String, Object> param : params.entrySet())
        {
            EntityInfo.Column column = info.column(param.getKey());
            if (column == null)
            {
                throw new IllegalArgumentException("No column " + param.getKey() + " in " + info.table);
            }
            names.add(q(column.name));
            values.add(param.getValue());
            if (column == info.primaryKey)
            {
                key = param.getValue();
            }
        }
        String sql = "INSERT INTO " + q(info.table) + (names.isEmpty() ? " DEFAULT VALUES"
                : " (" + String.join(", ", names) + ") VALUES (" + String.join(", ", Collections.nCopies(names.size(), "?")) + ")");
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql, new String[] {info.primaryKey.name}))
        {
            bind(statement, values.toArray());
            statement.executeUpdate();
            if (key == null)
            {
                try (ResultSet keys = statement.getGeneratedKeys())
                {
                    key = keys.next() ? keys.getObject(1) : null;
                }
            }
        }
        catch (SQLException e)
        {
            throw failure(e, sql);
        }
        return type.cast(entity(info, key, null));
    }

    @Override
    public <T extends RawEntity<K>, K> T get(Class<T> type, K key)
    {
        if (key == null)
        {
            return null;
        }
        EntityInfo info = info(type);
        List<Map<String, Object>> rows = rows("SELECT * FROM " + q(info.table) + " WHERE " + q(info.primaryKey.name) + " = ?", key);
        return rows.isEmpty() ? null : type.cast(entity(info, null, rows.get(0)));
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type)
    {
        return find(type, Query.select());
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type, String criteria, Object... parameters)
    {
        return find(type, Query.select().where(criteria, parameters));
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query)
    {
        EntityInfo info = info(type);
        return toArray(type, info, rows(select(info, query), query.getWhereParams()));
    }

    @Override
    public <T extends RawEntity<K>, K> void stream(Class<T> type, EntityStreamCallback<T, K> callback)
    {
        stream(type, Query.select(), callback);
    }

    @Override
    public <T extends RawEntity<K>, K> void stream(Class<T> type, Query query, EntityStreamCallback<T, K> callback)
    {
        // All rows are read before the callback runs, so it may write to the tables.
        for (T entity : find(type, query))
        {
            callback.onRowRead(entity);
        }
    }

    @Override
    public <K> int count(Class<? extends RawEntity<K>> type, String criteria, Object... parameters)
    {
        return count(type, Query.select().where(criteria, parameters));
    }

    @Override
    public <K> int count(Class<? extends RawEntity<K>> type, Query query)
    {
        String sql = "SELECT COUNT(*) FROM (" + select(info(type), query) + ") Q";
        return ((Number) rows(sql, query.getWhereParams()).get(0).values().iterator().next()).intValue();
    }

    @Override
    public void delete(RawEntity<?>... entities)
    {
        for (RawEntity<?> entity : entities)
        {
            EntityHandler handler = EntityHandler.of(entity);
            update("DELETE FROM " + q(handler.info.table) + " WHERE " + q(handler.info.primaryKey.name) + " = ?", handler.key);
        }
    }

    @Override
    public <K> int deleteWithSQL(Class<? extends RawEntity<K>> type, String criteria, Object... parameters)
    {
        String where = criteria == null || criteria.trim().isEmpty() ? "" : " WHERE " + criteria;
        return update("DELETE FROM " + q(info(type).table) + where, parameters);
    }

    @Override
    public void flush(RawEntity<?>... entities)
    {
        for (RawEntity<?> entity : entities)
        {
            EntityHandler.of(entity).values.clear();
        }
    }

    // ---- used by the entity proxies

    EntityInfo info(Class<?> type)
    {
        return infos.computeIfAbsent(type, EntityInfo::new);
    }

    void save(EntityHandler entity)
    {
        Map<String, Object> changes;
        synchronized (entity.changes)
        {
            changes = new LinkedHashMap<>(entity.changes);
            entity.changes.clear();
        }
        if (changes.isEmpty())
        {
            return;
        }
        if (entity.key == null)
        {
            throw new IllegalStateException("Cannot save an entity without primary key: " + entity.info.table);
        }
        List<String> sets = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> change : changes.entrySet())
        {
            sets.add(q(change.getKey()) + " = ?");
            values.add(change.getValue());
        }
        values.add(entity.key);
        update("UPDATE " + q(entity.info.table) + " SET " + String.join(", ", sets) + " WHERE " + q(entity.info.primaryKey.name) + " = ?",
                values.toArray());
        entity.values.putAll(changes);
    }

    void load(EntityHandler entity)
    {
        List<Map<String, Object>> rows = rows("SELECT * FROM " + q(entity.info.table) + " WHERE " + q(entity.info.primaryKey.name) + " = ?",
                entity.key);
        Map<String, Object> row = rows.isEmpty() ? new HashMap<>() : rows.get(0);
        for (String column : entity.info.columns.keySet())
        {
            entity.values.put(column, row.get(column));
        }
    }

    Object related(EntityHandler owner, Method method)
    {
        Class<?> returnType = method.getReturnType();
        EntityInfo target = info(returnType.isArray() ? returnType.getComponentType() : returnType);
        String sql;
        ManyToMany manyToMany = method.getAnnotation(ManyToMany.class);
        if (manyToMany != null)
        {
            EntityInfo through = info(manyToMany.value());
            sql = "SELECT T.* FROM " + q(target.table) + " T JOIN " + q(through.table) + " M ON M." + q(reference(through, target.type, "").name)
                    + " = T." + q(target.primaryKey.name) + " WHERE M." + q(reference(through, owner.info.type, "").name) + " = ?";
        }
        else
        {
            OneToMany oneToMany = method.getAnnotation(OneToMany.class);
            String reverse = oneToMany != null ? oneToMany.reverse() : method.getAnnotation(OneToOne.class).reverse();
            sql = "SELECT * FROM " + q(target.table) + " WHERE " + q(reference(target, owner.info.type, reverse).name) + " = ?";
        }
        Object[] entities = toArray(target.type, target, rows(sql, owner.key));
        return returnType.isArray() ? entities : entities.length == 0 ? null : entities[0];
    }

    /** The value of a column (or key) as the getter's type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    Object convert(Object value, Class<?> type)
    {
        if (value == null)
        {
            return type.isPrimitive() ? primitiveDefault(type) : null;
        }
        Class<?> boxed = box(type);
        if (RawEntity.class.isAssignableFrom(boxed))
        {
            if (boxed.isInstance(value))
            {
                return value;
            }
            EntityInfo info = info(boxed);
            return entity(info, convert(value, info.primaryKey.type), null);
        }
        if (boxed == Date.class)
        {
            return new Date(((Date) value).getTime());
        }
        if (boxed == Timestamp.class && !(value instanceof Timestamp))
        {
            return new Timestamp(((Date) value).getTime());
        }
        if (boxed.isInstance(value))
        {
            return value;
        }
        if (value instanceof Number)
        {
            Number number = (Number) value;
            if (boxed == Integer.class) return number.intValue();
            if (boxed == Long.class) return number.longValue();
            if (boxed == Double.class) return number.doubleValue();
            if (boxed == Float.class) return number.floatValue();
            if (boxed == Short.class) return number.shortValue();
            if (boxed == Boolean.class) return number.intValue() != 0;
            if (boxed == BigDecimal.class) return new BigDecimal(number.toString());
        }
        if (boxed == String.class)
        {
            return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        }
        if (boxed.isEnum())
        {
            return Enum.valueOf((Class<Enum>) boxed, value.toString());
        }
        if (boxed == Boolean.class)
        {
            return Boolean.valueOf(value.toString());
        }
        throw new IllegalArgumentException("Cannot read " + value.getClass().getName() + " as " + type.getName());
    }

    // ---- SQL

    private String select(EntityInfo info, Query query)
    {
        String alias = query.getAliases().get(info.type);
        String qualifier = alias != null ? alias : q(info.table);
        StringBuilder sql = new StringBuilder("SELECT ");
        List<String> fields = query.getFields();
        if (query.isDistinct() && !fields.contains("*"))
        {
            // Only a distinct query returns just the named columns; otherwise whole rows are read.
            List<String> names = new ArrayList<>();
            for (String field : fields)
            {
                names.add(field.matches("\\w+") ? qualifier + "." + q(field.toUpperCase()) : field);
            }
            sql.append("DISTINCT ").append(String.join(", ", names));
        }
        else
        {
            sql.append(query.isDistinct() ? "DISTINCT " : "").append(qualifier).append(".*");
        }
        sql.append(" FROM ").append(q(info.table)).append(alias != null ? " " + alias : "");
        for (Map.Entry<Class<?>, String> join : query.getJoins().entrySet())
        {
            String joinAlias = query.getAliases().get(join.getKey());
            sql.append(" JOIN ").append(q(info(join.getKey()).table)).append(joinAlias != null ? " " + joinAlias : "")
                    .append(" ON ").append(join.getValue());
        }
        if (query.getWhereClause() != null && !query.getWhereClause().trim().isEmpty())
        {
            sql.append(" WHERE ").append(query.getWhereClause());
        }
        if (query.getOrderClause() != null && !query.getOrderClause().trim().isEmpty())
        {
            sql.append(" ORDER BY ").append(query.getOrderClause());
        }
        if (query.getOffset() > 0)
        {
            sql.append(" OFFSET ").append(query.getOffset()).append(" ROWS");
        }
        if (query.getLimit() >= 0)
        {
            sql.append(" FETCH FIRST ").append(query.getLimit()).append(" ROWS ONLY");
        }
        return sql.toString();
    }

    private String definition(EntityInfo info, EntityInfo.Column column, boolean newTable)
    {
        StringBuilder sql = new StringBuilder(q(column.name)).append(' ').append(sqlType(column));
        Default defaultValue = column.annotation(Default.class);
        if (column == info.primaryKey && info.autoIncrement)
        {
            sql.append(" GENERATED BY DEFAULT AS IDENTITY");
        }
        else if (defaultValue != null)
        {
            boolean quoted = column.type == String.class || column.type.isEnum();
            sql.append(" DEFAULT ").append(quoted ? "'" + defaultValue.value().replace("'", "''") + "'" : defaultValue.value());
        }
        if (column == info.primaryKey)
        {
            sql.append(" PRIMARY KEY");
        }
        else if (newTable && column.annotation(NotNull.class) != null)
        {
            sql.append(" NOT NULL");
        }
        if (column.annotation(Unique.class) != null)
        {
            sql.append(" UNIQUE");
        }
        return sql.toString();
    }

    private String sqlType(EntityInfo.Column column)
    {
        Class<?> type = box(column.type);
        if (column.isReference())
        {
            return sqlType(info(type).primaryKey);
        }
        if (type == String.class)
        {
            StringLength length = column.annotation(StringLength.class);
            return length == null ? "VARCHAR(255)" : length.value() == StringLength.UNLIMITED ? "CLOB" : "VARCHAR(" + length.value() + ")";
        }
        if (type.isEnum()) return "VARCHAR(255)";
        if (type == Integer.class || type == Short.class) return "INTEGER";
        if (type == Long.class) return "BIGINT";
        if (type == Double.class) return "DOUBLE PRECISION";
        if (type == Float.class) return "REAL";
        if (type == Boolean.class) return "BOOLEAN";
        if (type == BigDecimal.class) return "DECIMAL(32, 16)";
        if (Date.class.isAssignableFrom(type)) return "TIMESTAMP";
        throw new IllegalArgumentException("No column type for " + type.getName() + " (" + column.name + ")");
    }

    private List<Map<String, Object>> rows(String sql, Object... params)
    {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Connection connection = dataSource.getConnection(); PreparedStatement statement = connection.prepareStatement(sql))
        {
            bind(statement, params);
            try (ResultSet result = statement.executeQuery())
            {
                ResultSetMetaData metaData = result.getMetaData();
                while (result.next())
                {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= metaData.getColumnCount(); i++)
                    {
                        Object value = result.getObject(i);
                        row.put(metaData.getColumnLabel(i).toUpperCase(), value instanceof Clob ? result.getString(i) : value);
                    }
                    rows.add(row);
                }
            }
        }
        catch (SQLException e)
        {
            throw failure(e, sql);
        }
        return rows;
    }

    private int update(String sql, Object... params)
    {
        try (Connection connection = dataSource.getConnection(); PreparedStatement statement = connection.prepareStatement(sql))
        {
            bind(statement, params);
            return statement.executeUpdate();
        }
        catch (SQLException e)
        {
            throw failure(e, sql);
        }
    }

    private void bind(PreparedStatement statement, Object[] params) throws SQLException
    {
        for (int i = 0; params != null && i < params.length; i++)
        {
            Object value = params[i];
            if (value instanceof Enum)
            {
                value = ((Enum<?>) value).name();
            }
            else if (value instanceof RawEntity)
            {
                value = EntityHandler.of(value).key;
            }
            else if (value instanceof Date && !(value instanceof Timestamp) && !(value instanceof java.sql.Date)
                    && !(value instanceof java.sql.Time))
            {
                value = new Timestamp(((Date) value).getTime());
            }
            else if (value instanceof Character)
            {
                value = value.toString();
            }
            statement.setObject(i + 1, value);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T[] toArray(Class<T> type, EntityInfo info, List<Map<String, Object>> rows)
    {
        T[] entities = (T[]) Array.newInstance(type, rows.size());
        for (int i = 0; i < entities.length; i++)
        {
            entities[i] = type.cast(entity(info, null, rows.get(i)));
        }
        return entities;
    }

    private Object entity(EntityInfo info, Object key, Map<String, Object> row)
    {
        Object rowKey = row != null ? row.get(info.primaryKey.name) : key;
        EntityHandler handler = new EntityHandler(this, info, convert(rowKey, box(info.primaryKey.type)));
        if (row != null)
        {
            for (Map.Entry<String, Object> value : row.entrySet())
            {
                if (info.columns.containsKey(value.getKey()))
                {
                    handler.values.put(value.getKey(), value.getValue());
                }
            }
        }
        return Proxy.newProxyInstance(info.type.getClassLoader(), new Class<?>[] {info.type}, handler);
    }

    private static EntityInfo.Column reference(EntityInfo in, Class<?> to, String reverse)
    {
        for (EntityInfo.Column column : in.columns.values())
        {
            if (column.isReference() && column.getter != null
                    && (reverse.isEmpty() ? column.type.isAssignableFrom(to) : column.getter.getName().equals(reverse)))
            {
                return column;
            }
        }
        throw new IllegalStateException("No reference to " + to.getName() + " in " + in.type.getName());
    }

    private static RuntimeException failure(SQLException e, String sql)
    {
        return new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
    }

    private static String q(String identifier)
    {
        return '"' + identifier + '"';
    }

    private static Class<?> box(Class<?> type)
    {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        if (type == short.class) return Short.class;
        return type;
    }

    private static Object primitiveDefault(Class<?> type)
    {
        if (type == boolean.class) return false;
        if (type == void.class) return null;
        return Array.get(Array.newInstance(type, 1), 0);
    }
}
