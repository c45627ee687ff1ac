/*
 * Sends GET and POST requests to REST endpoints through Jersey and decodes the JSON reply with
 * Jackson. The public call and postTo methods resolve the url against the JIRA base URL, log the
 * target and hand off to a worker. The worker builds a fresh client for each attempt and calls
 * itself again on ClientHandlerException. The decoded result is wrapped in a ServiceOutcome.
 * Cookies of the current servlet request, taken from HttpServletRequestProvider, can be forwarded
 * as a cookie header, and a reply map with a non-null success entry is unwrapped to that entry.
 */
package com.pridedor.folio.p2.service.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.config.properties.APKeys;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;
import com.pridedor.folio.global.AbstractLoggable;
import com.pridedor.folio.service.sample.builder.AbstractJsonBuilder;
import com.pridedor.folio.web.client.HttpServletRequestProvider;
import com.pridedor.folio.web.client.RestClient;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriBuilder;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

/**
 * Spring service that calls REST endpoints with Jersey. The call methods turn only an unreadable
 * JSON body (IOException) into a ServiceOutcome carrying a SERVER_ERROR message; an HTTP error
 * status (UniformInterfaceException) and a connection failure that outlasts the retries
 * (ClientHandlerException) are thrown to the caller. The postTo methods that take a String url
 * turn every exception into such an outcome.
 */
@Service
public class RestClientImpl extends AbstractLoggable implements RestClient {

    /**
     * Supplies the incoming servlet request whose cookies getCookie forwards.
     */
    @Autowired
    private HttpServletRequestProvider httpRequestProvider;

    /**
     * Source of the JIRA base URL that getBaseURI puts in front of relative urls.
     */
    @Autowired
    private ApplicationProperties applicationProperties;

    /**
     * Unauthenticated GET whose reply must be a JSON object; it is the full overload with null
     * credentials and isListOfMap false.
     */
    @Override
    public ServiceOutcome<Object> call(String url,
                                       String[] paths,
                                       MultivaluedMap values,
                                       boolean copyCookies) {
        return call(url,paths,values,null,null,copyCookies,false);
    }

    /**
     * Unauthenticated GET; pass isListOfMap true when the endpoint returns a JSON array.
     */
    @Override
    public ServiceOutcome<Object> call(String url,
                                       String[] paths,
                                       MultivaluedMap values,
                                       boolean copyCookies,
                                       boolean isListOfMap) {
        return call(url,paths,values,null,null,copyCookies,isListOfMap);
    }

    /**
     * Basic authentication is applied only when both username and password are non-null.
     */
    @Override
    public ServiceOutcome<Object> call(String url,
                                       String[] paths,
                                       MultivaluedMap values,
                                       String username,
                                       String password,
                                       boolean copyCookies,
                                       boolean isListOfMap) {
        URI uri = getBaseURI(url);
        // Timing starts before the first attempt, so the time logged in the finally block covers
        // every retry and is logged on failure too.
        Long begin = System.currentTimeMillis();
        logInfo("Calling " + fullURL(uri, paths));
        try {
            // MAX_RETRIES (2) is the retry budget, so a request is sent at most three times. When
            // cookies are copied, the incoming request's cookies are forwarded as a single header.
            return ServiceOutcomeImpl.ok(call(uri, paths, values, copyCookies?getCookie():null, username, password, MAX_RETRIES, isListOfMap));
        } catch (IOException ex) {
            ErrorCollection errors = new SimpleErrorCollection();
            // An IOException here comes from Jackson failing to parse the body, for example a JSON
            // array read without isListOfMap; a blank message is replaced by a fixed text.
            errors.addErrorMessage(StringUtils.isEmpty(ex.getMessage()) ? "Rest call failed" : ex.getMessage(), ErrorCollection.Reason.SERVER_ERROR);
            return ServiceOutcomeImpl.from(errors,null);
        } finally {
            logInfo("Execution time " + (System.currentTimeMillis() - begin) + "ms");
        }
    }

    private Object call(URI uri,
                        String[] paths,
                        MultivaluedMap queryParams,
                        String cookie,
                        String username,
                        String password,
                        final int retries,
                        boolean listOfMap) throws IOException {
        try {
            // A new Client is created for each attempt, so the basic-auth filter added below never
            // builds up across retries.
            Client client = getClient();
            if(username != null && password != null) {
                client.addFilter(new HTTPBasicAuthFilter(username, password));
            }
            WebResource resource = client.resource(uri);
            for (String path : paths) {
                resource = resource.path(path);
            }
            if(queryParams != null) {
                resource = resource.queryParams(queryParams);
            }
            WebResource.Builder resourceBuilder = resource.accept(APPLICATION_JSON);
            // getCookie gives an empty string, not null, when the request has no cookies, so with
            // copyCookies a header is still set then.
            if (cookie != null) {
                resourceBuilder.header("cookie", cookie);
            }
            if(listOfMap) {
                // get(String.class) throws UniformInterfaceException for a status of 300 or above,
                // so only successful bodies reach Jackson; the type reference makes each element a
                // Map.
                return new ObjectMapper().readValue(resourceBuilder.get(String.class), getListTypeReference());
            } else {
                Map result = new ObjectMapper().readValue(resourceBuilder.get(String.class), Map.class);
                // A non-null success entry is unwrapped: {"success":[1,2]} returns [1,2], while
                // {"error":"x"} returns the whole map.
                return result.get("success") != null ? result.get("success") : result;
            }
        } catch (ClientHandlerException ex) {
            // Only ClientHandlerException, raised for connection or processing failures, is
            // retried; each recursive call passes retries minus one, and at zero the last
            // exception is rethrown.
            if (retries > 0) {
                logError("*** Failed to call " + uri.toString() + " ... retrying!");
                return call(uri, paths, queryParams, cookie, username, password, (retries - 1), listOfMap);
            }
            logError("*** Call to " + uri.toString() + " failed!");
            logError(ex.getMessage());
            throw ex;
        }
    }

    /**
     * Every postTo overload forwards the current request's cookies and has a retry budget of MAX_RETRIES.
     */
    @Override
    public ServiceOutcome<Object> postTo(String url,
                               AbstractJsonBuilder entity,
                               String[] paths,
                               MultivaluedMap queryParams){
        ErrorCollection errors = new SimpleErrorCollection();
        URI uri = getBaseURI(url);
        Long begin = System.currentTimeMillis();
        logInfo("Calling " + fullURL(uri, paths));
        try {
            // Cookies are always forwarded here and no basic-auth credentials are passed.
            return ServiceOutcomeImpl.ok(postTo(uri,entity,paths,queryParams,getCookie(),null,null,MAX_RETRIES));
        } catch (Exception ex) {
            errors.addErrorMessage(StringUtils.isEmpty(ex.getMessage()) ? "Rest call failed" : ex.getMessage(), ErrorCollection.Reason.SERVER_ERROR);
            return ServiceOutcomeImpl.from(errors, null);
        } finally {
            logInfo("Execution time " + (System.currentTimeMillis() - begin) + "ms");
        }
    }

    @Override
    public ServiceOutcome<Object> postTo(String url,
                               AbstractJsonBuilder entity,
                               String[] paths){
        ErrorCollection errors = new SimpleErrorCollection();
        URI uri = getBaseURI(url);
        Long begin = System.currentTimeMillis();
        logInfo("Calling " + fullURL(uri, paths));
        try {
            return ServiceOutcomeImpl.ok(postTo(uri, entity, paths, null, getCookie(), null, null, MAX_RETRIES));
        } catch (Exception ex) {
            errors.addErrorMessage(StringUtils.isEmpty(ex.getMessage()) ? "Rest call failed" : ex.getMessage(), ErrorCollection.Reason.SERVER_ERROR);
            return ServiceOutcomeImpl.from(errors,null);
        } finally {
            logInfo("Execution time " + (System.currentTimeMillis() - begin) + "ms");
        }
    }

    @Override
    public ServiceOutcome<Object> postTo(String url,
                               AbstractJsonBuilder entity){
        // An empty paths array posts straight to the resolved url.
        return postTo(url,entity,new String[]{});
    }

    /**
     * Public POST worker: it sends the builder's JSON string and parses the reply as a map, with
     * the same retry and success-unwrapping rules as the GET worker.
     */
    public Object postTo(URI uri,
                         AbstractJsonBuilder builder,
                         String[] paths,
                         MultivaluedMap queryParams,
                         String cookie,
                         String username,
                         String password,
                         final int retries) throws Exception {
        try {
            Client client = getClient();
            // The filter is added before the resource is created. Jersey resources copy the
            // client's filters when they are created, so the order matters for authentication.
            if(username != null && password != null) {
                client.addFilter(new HTTPBasicAuthFilter(username, password));
            }
            WebResource resource = client.resource(uri);
            for (String path : paths) {
                resource = resource.path(path);
            }
            if(queryParams != null) {
                resource = resource.queryParams(queryParams);
            }
            WebResource.Builder resourceBuilder = resource.accept(APPLICATION_JSON).type(APPLICATION_JSON);
            if (cookie != null) {
                resourceBuilder.header("cookie", cookie);
            }
            // Asking for ClientResponse means Jersey does not throw on an error status, so an
            // error body is parsed and returned like a success reply; a non-JSON body fails in
            // Jackson instead.
            ClientResponse response = resourceBuilder.post(ClientResponse.class, builder.buildString());
            Map result = new ObjectMapper().readValue(response.getEntity(String.class), Map.class);
            return result.get("success") != null ? result.get("success") : result;
        } catch (ClientHandlerException ex) {
            if (retries > 0) {
                logError("*** Failed to call " + uri.toString() + " ... retrying!");
                return postTo(uri, builder, paths, queryParams, cookie, username, password, (retries - 1));
            }
            logError("*** Call to " + uri.toString() + " failed!");
            logError(ex.getMessage());
            throw ex;
        } catch (Exception ex) {
            logError("*** Call to " + uri.toString() + " failed!");
            logError(ex.getMessage());
            throw ex;
        }
    }

    private TypeReference<List<Map<String, Object>>> getListTypeReference() {
        // The anonymous subclass keeps the generic type at run time, so Jackson builds a List of
        // Map rather than raw types.
        return new TypeReference<List<Map<String, Object>>>() {
        };
    }

    private Client getClient() {
        Client client = Client.create(new DefaultClientConfig());
        // Values are milliseconds: 10 s to connect and 30 s to read, applied to each attempt
        // separately.
        client.setConnectTimeout(10000);
        client.setReadTimeout(30000);
        return client;
    }

    private URI getBaseURI(String url) {
        StringBuilder urlBuilder = new StringBuilder();
        if (!isAbsoluteUrl(url)) {
            urlBuilder.append(applicationProperties.getString(APKeys.JIRA_BASEURL));
        }
        urlBuilder.append(url);
        return UriBuilder.fromUri(urlBuilder.toString()).build();
    }

    private boolean isAbsoluteUrl(String url) {
        // Any url containing the scheme separator anywhere counts as absolute.
        return url.contains("://");
    }

    private String fullURL(URI uri, String[] paths){
        StringBuffer buff = new StringBuffer(uri.toString());
        for(String path : paths){
            buff.append("/").append(path);
        }
        return buff.toString();
    }

    private String getCookie(){
        // Returns an empty string rather than null when the request has no cookies.
        if(httpRequestProvider.getHttpRequest().getCookies() == null){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(Cookie cookie : httpRequestProvider.getHttpRequest().getCookies()){
            // Builds a header value such as sid=abc;theme=dark; with a trailing semicolon and no
            // escaping of names or values.
            sb.append(cookie.getName()).append("=").append(cookie.getValue()).append(";");
        }
        return sb.toString();
    }

}
