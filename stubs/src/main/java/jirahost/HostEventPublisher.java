// Part of the Jira host stand-in: the event bus; calls the @EventListener methods of registered objects whose parameter type accepts the event.
package jirahost;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.springframework.core.annotation.AnnotationUtils;

public class HostEventPublisher implements EventPublisher
{
    private static final Logger log = Logger.getLogger(HostEventPublisher.class);

    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void publish(Object event)
    {
        // A null event is dropped without error in this stub, whereas Atlassian's event publisher
        // rejects a null event with an exception.
        if (event == null)
        {
            return;
        }
        for (Object listener : listeners)
        {
            for (Method method : listenerMethods(listener.getClass()))
            {
                if (method.getParameterTypes()[0].isInstance(event))
                {
                    try
                    {
                        method.invoke(listener, event);
                    }
                    catch (InvocationTargetException e)
                    {
                        log.error("Listener " + listener.getClass().getName() + "." + method.getName() + " failed on "
                                + event.getClass().getSimpleName(), e.getCause());
                    }
                    catch (IllegalAccessException e)
                    {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    @Override
    public void register(Object listener)
    {
        if (listenerMethods(listener.getClass()).isEmpty())
        {
            throw new IllegalArgumentException(listener.getClass().getName() + " has no @EventListener method");
        }
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
            log.info("Event listener registered: " + listener.getClass().getName());
        }
    }

    @Override
    public void unregister(Object listener)
    {
        listeners.remove(listener);
    }

    /** The registered listeners' class names (for the start log). */
    public List<String> listenerNames()
    {
        List<String> names = new ArrayList<>();
        for (Object listener : listeners)
        {
            names.add(listener.getClass().getName());
        }
        return names;
    }

    /** Public one-argument methods marked @EventListener on the class, a superclass or an interface. */
    private static List<Method> listenerMethods(Class<?> type)
    {
        List<Method> methods = new ArrayList<>();
        for (Method method : type.getMethods())
        {
            if (method.getParameterCount() == 1 && !method.isBridge()
                    && AnnotationUtils.findAnnotation(method, EventListener.class) != null)
            {
                method.setAccessible(true);
                methods.add(method);
            }
        }
        return methods;
    }
}
