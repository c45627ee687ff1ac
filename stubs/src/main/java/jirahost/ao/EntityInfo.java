// Part of the Jira host stand-in (ActiveObjects): an entity interface's table, primary key and columns, read from its methods.
package jirahost.ao;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.java.ao.ManyToMany;
import net.java.ao.OneToMany;
import net.java.ao.OneToOne;
import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.PrimaryKey;
import net.java.ao.schema.Table;

final class EntityInfo
{
    static final String TABLE_PREFIX = "AO_2D3BEA_";

    final Class<?> type;
    final String table;
    final Column primaryKey;
    final boolean autoIncrement;
    final Map<String, Column> columns = new LinkedHashMap<>();
    private final Map<Method, Column> getters = new ConcurrentHashMap<>();
    private final Map<Method, Column> setters = new ConcurrentHashMap<>();

    static final class Column
    {
        final String name;
        final Class<?> type;
        Method getter;
        Method setter;

        Column(String name, Class<?> type)
        {
            this.name = name;
            this.type = type;
        }

        boolean isReference()
        {
            return RawEntity.class.isAssignableFrom(type);
        }

        <A extends Annotation> A annotation(Class<A> annotationType)
        {
            A found = getter == null ? null : getter.getAnnotation(annotationType);
            return found != null || setter == null ? found : setter.getAnnotation(annotationType);
        }
    }

    EntityInfo(Class<?> type)
    {
        this.type = type;
        Table tableAnnotation = type.getAnnotation(Table.class);
        table = TABLE_PREFIX + (tableAnnotation != null ? tableAnnotation.value().toUpperCase() : underscore(type.getSimpleName()));
        Column key = null;
        for (Method method : type.getMethods())
        {
            if (method.getDeclaringClass() == RawEntity.class || method.isDefault() || Modifier.isStatic(method.getModifiers())
                    || method.isAnnotationPresent(OneToMany.class) || method.isAnnotationPresent(OneToOne.class)
                    || method.isAnnotationPresent(ManyToMany.class))
            {
                continue;
            }
            // Column names come only from the get, is and set prefixes and from @PrimaryKey. The
            // @Accessor and @Mutator annotations, which ActiveObjects reads to name a column, are
            // ignored here.
            String property = property(method);
            if (property == null)
            {
                continue;
            }
            boolean getter = method.getParameterCount() == 0;
            Class<?> valueType = getter ? method.getReturnType() : method.getParameterTypes()[0];
            PrimaryKey primaryKeyAnnotation = method.getAnnotation(PrimaryKey.class);
            String name = primaryKeyAnnotation != null && !primaryKeyAnnotation.value().isEmpty()
                    ? primaryKeyAnnotation.value().toUpperCase()
                    : underscore(property) + (RawEntity.class.isAssignableFrom(valueType) ? "_ID" : "");
            Column column = columns.computeIfAbsent(name, n -> new Column(n, valueType));
            if (getter)
            {
                column.getter = method;
                getters.put(method, column);
            }
            else
            {
                column.setter = method;
                setters.put(method, column);
            }
            if (primaryKeyAnnotation != null)
            {
                key = column;
            }
        }
        if (key == null)
        {
            throw new IllegalArgumentException("Entity " + type.getName() + " has no @PrimaryKey getter");
        }
        primaryKey = key;
        autoIncrement = key.annotation(AutoIncrement.class) != null;
    }

    Column getter(Method method)
    {
        return getters.computeIfAbsent(method, m -> find(m, 0));
    }

    Column setter(Method method)
    {
        return setters.computeIfAbsent(method, m -> find(m, 1));
    }

    /** The column named (in any case), or null. */
    Column column(String name)
    {
        return columns.get(name.trim().toUpperCase());
    }

    // A method seen through another interface than the one getMethods() reported.
    private Column find(Method method, int parameterCount)
    {
        for (Column column : columns.values())
        {
            Method known = parameterCount == 0 ? column.getter : column.setter;
            if (known != null && known.getName().equals(method.getName()) && method.getParameterCount() == parameterCount)
            {
                return column;
            }
        }
        return null;
    }

    private static String property(Method method)
    {
        String name = method.getName();
        if (method.getParameterCount() == 0 && method.getReturnType() != void.class)
        {
            if (name.startsWith("get") && name.length() > 3)
            {
                return name.substring(3);
            }
            if (name.startsWith("is") && name.length() > 2)
            {
                return name.substring(2);
            }
        }
        else if (method.getParameterCount() == 1 && name.startsWith("set") && name.length() > 3)
        {
            return name.substring(3);
        }
        return null;
    }

    /** "FolioId" -> "FOLIO_ID", "SynchedWithJIRA" -> "SYNCHED_WITH_JIRA", "OTRule" -> "OTRULE". */
    static String underscore(String name)
    {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(name.charAt(i - 1)) && name.charAt(i - 1) != '_')
            {
                result.append('_');
            }
            result.append(Character.toUpperCase(c));
        }
        return result.toString();
    }
}
