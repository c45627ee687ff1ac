// Part of the Jira host stand-in (ActiveObjects): the behaviour of one entity proxy (a row), its values and unsaved changes.
package jirahost.ao;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.java.ao.ManyToMany;
import net.java.ao.OneToMany;
import net.java.ao.OneToOne;

final class EntityHandler implements InvocationHandler
{
    final JdbcActiveObjects ao;
    final EntityInfo info;
    final Object key;
    /** Column values as read from the row (or null for a column the row does not hold). */
    final Map<String, Object> values = Collections.synchronizedMap(new HashMap<>());
    /** Values set and not yet saved. */
    final Map<String, Object> changes = Collections.synchronizedMap(new LinkedHashMap<>());

    EntityHandler(JdbcActiveObjects ao, EntityInfo info, Object key)
    {
        this.ao = ao;
        this.info = info;
        this.key = key;
    }

    static EntityHandler of(Object entity)
    {
        if (entity != null && Proxy.isProxyClass(entity.getClass()) && Proxy.getInvocationHandler(entity) instanceof EntityHandler)
        {
            return (EntityHandler) Proxy.getInvocationHandler(entity);
        }
        throw new IllegalArgumentException("Not an entity of this ActiveObjects: " + entity);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
    {
        String name = method.getName();
        int count = method.getParameterCount();
        if (count == 0 && name.equals("save"))
        {
            ao.save(this);
            return null;
        }
        if (count == 0 && name.equals("hashCode"))
        {
            return info.table.hashCode() * 31 + Objects.hashCode(key);
        }
        if (count == 1 && name.equals("equals"))
        {
            return equalsEntity(args[0]);
        }
        if (count == 0 && name.equals("toString"))
        {
            return info.table + " {" + info.primaryKey.name + " = " + key + "}";
        }
        if (method.isAnnotationPresent(OneToMany.class) || method.isAnnotationPresent(OneToOne.class)
                || method.isAnnotationPresent(ManyToMany.class))
        {
            return ao.related(this, method);
        }
        EntityInfo.Column column = info.getter(method);
        if (count == 0 && column != null)
        {
            return ao.convert(column == info.primaryKey ? key : value(column), method.getReturnType());
        }
        column = info.setter(method);
        if (count == 1 && column != null && column != info.primaryKey)
        {
            changes.put(column.name, args[0]);
            return null;
        }
        // RawEntity's own methods, such as getEntityManager() and getEntityType(), end here and
        // throw in this stub. ActiveObjects answers them with the entity's manager and interface.
        throw new UnsupportedOperationException(method.toString());
    }

    private Object value(EntityInfo.Column column)
    {
        synchronized (changes)
        {
            if (changes.containsKey(column.name))
            {
                return changes.get(column.name);
            }
        }
        if (!values.containsKey(column.name) && key != null)
        {
            ao.load(this);
        }
        return values.get(column.name);
    }

    private boolean equalsEntity(Object other)
    {
        if (other == null || !Proxy.isProxyClass(other.getClass()) || !(Proxy.getInvocationHandler(other) instanceof EntityHandler))
        {
            return false;
        }
        EntityHandler that = (EntityHandler) Proxy.getInvocationHandler(other);
        return that == this || key != null && info.table.equals(that.info.table) && key.equals(that.key);
    }
}
