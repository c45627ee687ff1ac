// Part of the Jira host stand-in: wraps the plug-in beans whose interfaces carry ActiveObjects' @Transactional, so each such call runs in one transaction.
package jirahost.ao;

import com.atlassian.activeobjects.tx.Transactional;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.aopalliance.intercept.MethodInterceptor;
import org.springframework.aop.TargetSource;
import org.springframework.aop.framework.autoproxy.AbstractAutoProxyCreator;
import org.springframework.util.ClassUtils;

public class TransactionalPostProcessor extends AbstractAutoProxyCreator
{
    private final Map<Method, Boolean> transactional = new ConcurrentHashMap<>();
    private final MethodInterceptor interceptor;

    public TransactionalPostProcessor(HostDataSource dataSource)
    {
        // Class proxies, so beans stay injectable by their class as well as by their interfaces.
        setProxyTargetClass(true);
        interceptor = invocation -> isTransactional(invocation.getMethod(), invocation.getThis().getClass())
                ? dataSource.inTransaction(invocation::proceed)
                : invocation.proceed();
    }

    @Override
    protected Object[] getAdvicesAndAdvisorsForBean(Class<?> beanClass, String beanName, TargetSource targetSource)
    {
        for (Class<?> type : ClassUtils.getAllInterfacesForClassAsSet(beanClass))
        {
            if (type.isAnnotationPresent(Transactional.class))
            {
                return new Object[] {interceptor};
            }
            for (Method method : type.getMethods())
            {
                if (method.isAnnotationPresent(Transactional.class))
                {
                    return new Object[] {interceptor};
                }
            }
        }
        return DO_NOT_PROXY;
    }

    // A method is transactional when an interface of the bean declares it and carries @Transactional on itself or on the method.
    private boolean isTransactional(Method method, Class<?> targetClass)
    {
        return transactional.computeIfAbsent(method, m -> {
            for (Class<?> type : ClassUtils.getAllInterfacesForClassAsSet(targetClass))
            {
                try
                {
                    Method declared = type.getMethod(m.getName(), m.getParameterTypes());
                    if (type.isAnnotationPresent(Transactional.class) || declared.isAnnotationPresent(Transactional.class))
                    {
                        return true;
                    }
                }
                catch (NoSuchMethodException e)
                {
                    // not a method of this interface
                }
            }
            return false;
        });
    }
}
