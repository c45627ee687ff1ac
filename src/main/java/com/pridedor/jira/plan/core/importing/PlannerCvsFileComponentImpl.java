/*
 * Reads uploaded file parts as UTF-8 text and joins them into one string. The result is kept in
 * the current HTTP session under the "fileImport" attribute. getContent reads that value back for
 * later steps, so the stored CSV is per session and is null until readFile or setContent has
 * stored something.
 */
package com.pridedor.jira.plan.core.importing;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.plugins.rest.common.multipart.FilePart;
import com.pridedor.folio.web.client.HttpServletRequestProvider;
import com.pridedor.jira.plan.core.api.PlannerCsvFileComponent;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.TempoUser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Collection;

import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PlannerCvsFileComponentImpl implements PlannerCsvFileComponent
{
    @Autowired
    private HttpServletRequestProvider httpServletRequestProvider;

    @Autowired
    private I18nResources i18nResources;

    private static final String UTF_8 = "UTF-8";

    @Override
    public String getContent()
    {
        // Returns null when nothing has been stored in this session.
        return ( String ) getSession().getAttribute( "fileImport" );
    }

    @Override
    public void setContent( String content )
    {
        getSession().setAttribute( "fileImport", content );
    }

    @Override
    public ServiceOutcome<String> readFile( TempoUser user, Collection<FilePart> fileParts )
    {
        StringBuilder csv = new StringBuilder();

        // Parts are appended in collection order with no separator. Parts "a,b" and "c,d"
        // therefore join as "a,bc,d".
        for ( FilePart filePart : fileParts ) {
            InputStreamReader inputStreamReader = null;
            try {
                inputStreamReader = new InputStreamReader( filePart.getInputStream(), UTF_8 );

                StringWriter writer = new StringWriter();
                IOUtils.copy( inputStreamReader, writer );
                csv.append( writer.toString() );
            } catch ( IOException e ) {
                // The first read failure returns an error outcome and drops the text read so far.
                // The session content is left unchanged.
                e.printStackTrace();

                ErrorCollection errors = new SimpleErrorCollection();
                errors.addError( i18nResources.getText( "tempo-planning-api.import.failed" ), i18nResources.getText( "tempo-planning-api.import.failed.to.read.file" ), ErrorCollection.Reason.SERVER_ERROR );
                return ServiceOutcomeImpl.from( errors, null );
            } finally {
                // The reader is closed on both success and failure; closeQuietly also accepts the
                // null left when getInputStream throws.
                IOUtils.closeQuietly( inputStreamReader );
            }
        }

        String csvAsString = csv.toString();
        // The text is stored before returning so later requests in the same session can read it
        // through getContent.
        this.setContent( csvAsString );

        return ServiceOutcomeImpl.ok( csvAsString );
    }

    private HttpSession getSession()
    {
        // The servlet getSession() creates a session if the request has none.
        return this.httpServletRequestProvider.getHttpRequest().getSession();
    }
}
