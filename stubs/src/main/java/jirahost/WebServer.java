// Part of the Jira host stand-in: Jetty with Jersey for the REST modules, the plug-in's servlets and webwork actions, HTTP basic authentication against the host's users and sessions.
package jirahost;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.ExecutingHttpRequest;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.sun.jersey.spi.container.ResourceFilterFactory;
import com.opensymphony.util.TextUtils;
import com.sun.jersey.spi.container.servlet.ServletContainer;
import jirahost.rest.MultipartInjectableProvider;
import jirahost.users.UserDirectory;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Path;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;
import org.codehaus.jackson.map.SerializationConfig;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

import webwork.action.Action;
import webwork.action.ActionContext;
import webwork.action.ServletActionContext;
import webwork.util.BeanUtil;

public class WebServer
{
    private static final String REALM = "Basic realm=\"jirahost\"";
    /** The session attribute holding the logged-in user's key. */
    private static final String SESSION_USER = "jirahost.user";

    private final Server server = new Server();
    private final ServerConnector connector = new ServerConnector(server);
    private final ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
    private final JiraAuthenticationContext authenticationContext;

    public WebServer(String host, int port, ApplicationContext hostContext)
    {
        this.authenticationContext = hostContext.getBean(JiraAuthenticationContext.class);
        connector.setHost(host);
        connector.setPort(port);
        server.addConnector(connector);
        handler.setContextPath("/");
        handler.addFilter(new FilterHolder(new BasicAuthFilter(hostContext.getBean(UserDirectory.class))), "/*",
                EnumSet.of(DispatcherType.REQUEST));
        handler.addServlet(new ServletHolder(new LoginServlet()), "/login.jsp");
        server.setHandler(handler);
    }

    /**
     * Serves the root resources and providers of the given packages at {@code mount}/*, their instances made
     * by the given Spring context. Returns the classes served (none: nothing is mounted).
     */
    public List<String> addRest(String mount, List<String> packages, ApplicationContext context)
    {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Path.class));
        scanner.addIncludeFilter(new AnnotationTypeFilter(Provider.class));
        DefaultResourceConfig config = new DefaultResourceConfig();
        List<String> served = new ArrayList<>();
        for (String basePackage : packages)
        {
            for (BeanDefinition candidate : scanner.findCandidateComponents(basePackage))
            {
                Class<?> type = ClassUtils.resolveClassName(candidate.getBeanClassName(), context.getClassLoader());
                config.getSingletons().add(instance(context, type));
                served.add(type.getName());
            }
        }
        if (served.isEmpty())
        {
            return served;
        }
        // As JAXB binds them: a getter is written out with its setter or its annotation, not alone.
        JacksonJaxbJsonProvider json = new JacksonJaxbJsonProvider();
        json.configure(SerializationConfig.Feature.REQUIRE_SETTERS_FOR_GETTERS, true);
        config.getSingletons().add(json);
        config.getSingletons().add(new MultipartInjectableProvider());
        config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, Boolean.TRUE);
        config.getResourceFilterFactories().add(new LoginRequired());
        ServletHolder holder = new ServletHolder(mount, new ServletContainer(config));
        holder.setInitOrder(1);
        handler.addServlet(holder, mount + "/*");
        return served;
    }

    /** Serves a plug-in servlet at /plugins/servlet{urlPattern} and below. */
    public void addServlet(String urlPattern, Servlet servlet, Map<String, String> initParams)
    {
        String pattern = "/plugins/servlet" + urlPattern;
        ServletHolder holder = new ServletHolder(servlet);
        holder.setInitParameters(initParams);
        handler.addServlet(holder, pattern.endsWith("*") ? pattern : pattern + "/*");
    }

    /**
     * Serves a webwork 1 action at /secure/{alias}.jspa: per request a new instance made by the context, the
     * request's parameters set on it, execute(), and the view its result names rendered with Velocity ($action).
     */
    public void addAction(PluginDescriptor.WebworkAction action, Class<?> type, ApplicationContext context)
    {
        handler.addServlet(new ServletHolder(new ActionServlet(action, type, context)), "/secure/" + action.alias + ".jspa");
    }

    /** Starts serving; returns the port. */
    public int start() throws Exception
    {
        server.start();
        return connector.getLocalPort();
    }

    public void stop() throws Exception
    {
        server.stop();
    }

    public void join() throws InterruptedException
    {
        server.join();
    }

    /** The context's bean of that class if it holds exactly one, else a new instance autowired from the context. */
    static Object instance(ApplicationContext context, Class<?> type)
    {
        String[] names = context.getBeanNamesForType(type);
        if (names.length == 1)
        {
            return context.getBean(names[0]);
        }
        return context.getAutowireCapableBeanFactory().createBean(type);
    }

    /** HTTP basic authentication: a known user and password sets the current user for the request; a wrong one answers 401. */
    private class BasicAuthFilter implements Filter
    {
        private final UserDirectory users;

        BasicAuthFilter(UserDirectory users)
        {
            this.users = users;
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException
        {
            HttpServletRequest http = (HttpServletRequest) request;
            String path = http.getRequestURI();
            if (path.startsWith("/openexchangerates/") || path.startsWith("/marketplace/"))
            {
                // The outside servers' stand-ins are not Jira's: their own credentials, no Jira login.
                chain.doFilter(request, response);
                return;
            }
            ExecutingHttpRequest.set(http);
            try
            {
                String header = http.getHeader("Authorization");
                ApplicationUser user = null;
                if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6))
                {
                    user = authenticate(header.substring(6).trim());
                    if (user == null)
                    {
                        ((HttpServletResponse) response).setHeader("WWW-Authenticate", REALM);
                        ((HttpServletResponse) response).sendError(HttpServletResponse.SC_UNAUTHORIZED);
                        return;
                    }
                    http.getSession(true).setAttribute(SESSION_USER, user.getKey());
                }
                else
                {
                    user = sessionUser(http.getSession(false));
                }
                authenticationContext.setLoggedInUser(user);
                chain.doFilter(request, response);
            }
            finally
            {
                authenticationContext.setLoggedInUser(null);
                ExecutingHttpRequest.clear();
            }
        }

        /** The user a session was logged in as (by an earlier basic-auth request), while still active. */
        private ApplicationUser sessionUser(HttpSession session)
        {
            ApplicationUser user = session == null ? null : users.userByKey((String) session.getAttribute(SESSION_USER));
            return user != null && user.isActive() ? user : null;
        }

        private ApplicationUser authenticate(String credentials)
        {
            try
            {
                String decoded = new String(Base64.getDecoder().decode(credentials), StandardCharsets.UTF_8);
                int colon = decoded.indexOf(':');
                return colon < 0 ? null : users.authenticate(decoded.substring(0, colon), decoded.substring(colon + 1));
            }
            catch (IllegalArgumentException e)
            {
                return null;
            }
        }

        @Override
        public void init(FilterConfig filterConfig)
        {
        }

        @Override
        public void destroy()
        {
        }
    }

    /**
     * Jira's login page, reduced to HTTP basic authentication: a logged-in request (the filter has set its session)
     * goes to os_destination (a path on this host) or answers 200; otherwise 401 asks for credentials.
     */
    private class LoginServlet extends HttpServlet
    {
        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
        {
            ApplicationUser user = authenticationContext.getLoggedInUser();
            if (user == null)
            {
                response.setHeader("WWW-Authenticate", REALM);
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
            String destination = request.getParameter("os_destination");
            if (destination != null && destination.startsWith("/") && !destination.startsWith("//"))
            {
                response.sendRedirect(destination);
                return;
            }
            // Without os_destination, a logged-in request gets a plain-text answer here, where
            // Jira would send the user on to its start page.
            response.setContentType("text/plain;charset=UTF-8");
            response.getWriter().print("Logged in as " + user.getName());
        }
    }

    /** One webwork 1 action of the descriptor; its views are Velocity templates on the class path. */
    private class ActionServlet extends HttpServlet
    {
        private final PluginDescriptor.WebworkAction action;
        private final Class<?> type;
        private final ApplicationContext context;
        private final VelocityEngine velocity = new VelocityEngine();

        ActionServlet(PluginDescriptor.WebworkAction action, Class<?> type, ApplicationContext context)
        {
            this.action = action;
            this.type = type;
            this.context = context;
            velocity.setProperty("resource.loader", "classpath");
            velocity.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
            velocity.setProperty("runtime.log.logsystem.log4j.logger", "org.apache.velocity");
            velocity.init();
        }

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException
        {
            if (action.loginRequired && authenticationContext.getLoggedInUser() == null)
            {
                String query = request.getQueryString() == null ? "" : "?" + request.getQueryString();
                response.sendRedirect("/login.jsp?os_destination=" + URLEncoder.encode(request.getRequestURI() + query, "UTF-8"));
                return;
            }
            ServletActionContext.setRequest(request);
            ServletActionContext.setResponse(response);
            ActionContext.setParameters(request.getParameterMap());
            try
            {
                Action instance = (Action) context.getAutowireCapableBeanFactory().createBean(type);
                BeanUtil.setProperties(ActionContext.getParameters(), instance);
                String result = instance.execute();
                String view = action.views.get(result);
                if (view == null)
                {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "No view for result " + result);
                    return;
                }
                Template template = velocity.getTemplate(view.startsWith("/") ? view.substring(1) : view, "UTF-8");
                VelocityContext model = new VelocityContext();
                // Only $action and $textutils go into the model here, whereas Jira's own Velocity
                // views also get further objects such as $i18n and $req.
                model.put("action", instance);
                model.put("textutils", new TextUtils());
                response.setContentType("text/html;charset=UTF-8");
                template.merge(model, response.getWriter());
            }
            catch (Exception e)
            {
                throw new ServletException("Action " + action.alias + " failed", e);
            }
            finally
            {
                ActionContext.setContext(new ActionContext());
            }
        }
    }

    /** Resource methods not marked @AnonymousAllowed (on the method or its class) answer 401 without a user. */
    private class LoginRequired implements ResourceFilterFactory, ResourceFilter, ContainerRequestFilter
    {
        @Override
        public List<ResourceFilter> create(AbstractMethod method)
        {
            if (method.isAnnotationPresent(AnonymousAllowed.class)
                    || method.getResource().getResourceClass().isAnnotationPresent(AnonymousAllowed.class))
            {
                return null;
            }
            return Collections.<ResourceFilter>singletonList(this);
        }

        @Override
        public ContainerRequestFilter getRequestFilter()
        {
            return this;
        }

        @Override
        public ContainerResponseFilter getResponseFilter()
        {
            return null;
        }

        @Override
        public ContainerRequest filter(ContainerRequest request)
        {
            if (authenticationContext.getLoggedInUser() == null)
            {
                throw new WebApplicationException(Response.status(Response.Status.UNAUTHORIZED)
                        .header("WWW-Authenticate", REALM).build());
            }
            return request;
        }
    }
}
