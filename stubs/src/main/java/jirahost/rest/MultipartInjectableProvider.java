// Part of the Jira host stand-in: the REST plug-in's multipart support, filling @MultipartFormParam parameters under Jersey 1.
package jirahost.rest;

import com.atlassian.plugins.rest.common.multipart.FilePart;
import com.atlassian.plugins.rest.common.multipart.MultipartConfig;
import com.atlassian.plugins.rest.common.multipart.MultipartConfigClass;
import com.atlassian.plugins.rest.common.multipart.MultipartFormParam;
import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.model.Parameter;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.server.impl.inject.AbstractHttpContextInjectable;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.inject.InjectableProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.AnnotatedElement;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.MultipartConfigElement;
import javax.servlet.http.Part;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.http.MultiPartFormInputStream;

/**
 * Parses the multipart/form-data body once per request (limits from the method's {@link MultipartConfigClass}) and
 * gives a {@code FilePart} parameter the first part of the named field, a {@code Collection<FilePart>} all of them.
 */
@Provider
public class MultipartInjectableProvider implements InjectableProvider<MultipartFormParam, Parameter>
{
    private static final String PARTS = MultipartInjectableProvider.class.getName() + ".parts";
    private static final File TEMP_DIR = new File(System.getProperty("java.io.tmpdir"));

    @Override
    public ComponentScope getScope()
    {
        return ComponentScope.PerRequest;
    }

    @Override
    public Injectable getInjectable(ComponentContext context, final MultipartFormParam param, Parameter parameter)
    {
        final boolean many = Collection.class.isAssignableFrom(parameter.getParameterClass());
        if (!many && !FilePart.class.equals(parameter.getParameterClass()))
        {
            return null;
        }
        final MultipartConfigElement limits = limits(context);
        return new AbstractHttpContextInjectable<Object>()
        {
            @Override
            public Object getValue(HttpContext httpContext)
            {
                List<FilePart> parts = new ArrayList<FilePart>();
                for (Part part : parse(httpContext, limits))
                {
                    if (param.value().equals(part.getName()))
                    {
                        parts.add(new ServletFilePart(part));
                    }
                }
                return many ? parts : parts.isEmpty() ? null : parts.get(0);
            }
        };
    }

    private static MultipartConfigElement limits(ComponentContext context)
    {
        long maxFileSize = -1;
        long maxSize = -1;
        if (context != null && context.getAccesibleObject() instanceof AnnotatedElement)
        {
            MultipartConfigClass configClass = ((AnnotatedElement) context.getAccesibleObject()).getAnnotation(MultipartConfigClass.class);
            if (configClass != null)
            {
                try
                {
                    MultipartConfig config = configClass.value().getDeclaredConstructor().newInstance();
                    maxFileSize = config.getMaxFileSize();
                    maxSize = config.getMaxSize();
                }
                catch (ReflectiveOperationException e)
                {
                    throw new IllegalStateException("Cannot create " + configClass.value(), e);
                }
            }
        }
        return new MultipartConfigElement(TEMP_DIR.getAbsolutePath(), maxFileSize, maxSize, 1024 * 1024);
    }

    @SuppressWarnings("unchecked")
    private static Collection<Part> parse(HttpContext httpContext, MultipartConfigElement limits)
    {
        Collection<Part> parts = (Collection<Part>) httpContext.getProperties().get(PARTS);
        if (parts == null)
        {
            String contentType = httpContext.getRequest().getHeaderValue(HttpHeaders.CONTENT_TYPE);
            if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data"))
            {
                throw new WebApplicationException(Response.Status.UNSUPPORTED_MEDIA_TYPE);
            }
            MultiPartFormInputStream body = new MultiPartFormInputStream(httpContext.getRequest().getEntity(InputStream.class),
                    contentType, limits, TEMP_DIR);
            try
            {
                parts = body.getParts();
            }
            catch (IllegalStateException e)
            {
                throw new WebApplicationException(e, 413);
            }
            catch (IOException e)
            {
                throw new WebApplicationException(e, Response.Status.BAD_REQUEST);
            }
            httpContext.getProperties().put(PARTS, parts);
        }
        return parts;
    }

    private static final class ServletFilePart implements FilePart
    {
        private final Part part;

        ServletFilePart(Part part)
        {
            this.part = part;
        }

        @Override
        public String getName()
        {
            return part.getSubmittedFileName() != null ? part.getSubmittedFileName() : part.getName();
        }

        @Override
        public String getContentType()
        {
            return part.getContentType();
        }

        @Override
        public InputStream getInputStream() throws IOException
        {
            return part.getInputStream();
        }

        @Override
        public String getValue()
        {
            try (InputStream in = part.getInputStream())
            {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
            catch (IOException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }
}
