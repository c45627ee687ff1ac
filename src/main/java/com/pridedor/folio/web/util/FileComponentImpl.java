/*
 * Reads uploaded file parts as UTF-8 text, joins them in iteration order and stores the result in
 * the current HTTP session under "fileImport". getContent reads it back in later requests. The
 * session is fetched through the injected request provider on each call. If a part cannot be read,
 * the method returns an error outcome with localized messages, and the session content is left
 * unchanged.
 */
package com.pridedor.folio.web.util;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.FileComponent;
import com.pridedor.folio.web.client.HttpServletRequestProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Collection;

import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FileComponentImpl implements FileComponent
{
    @Autowired
    private HttpServletRequestProvider httpServletRequestProvider;
   
    public static final String UTF_8 = "UTF-8";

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
    public ServiceOutcome<String> readFile( FolioUser user, Collection<InputStream> fileParts )
    {
        // Parts are joined with no separator: "a,b" followed by "c" gives "a,bc".
        StringBuilder csv = new StringBuilder();
        for ( InputStream filePart : fileParts )
        {
            InputStreamReader inputStreamReader = null;
            try
            {
                inputStreamReader = new InputStreamReader( filePart, UTF_8 );
                StringWriter writer = new StringWriter();
                IOUtils.copy( inputStreamReader, writer );
                csv.append( writer.toString() );
            }
            catch ( IOException e )
            {
                e.printStackTrace();
                ErrorCollection errors = new SimpleErrorCollection();
                errors.addError( user.getI18n().getText( "kt.import.fail" ),
                    user.getI18n().getText( "kt.import.fail.to.read.file" ), ErrorCollection.Reason.SERVER_ERROR );
                // Text already read from earlier parts is discarded, and setContent is not
                // reached.
                return ServiceOutcomeImpl.from( errors, null );
            }
            finally
            {
                // Closing the reader also closes the part's stream. closeQuietly tolerates the
                // null left when the reader constructor threw.
                IOUtils.closeQuietly( inputStreamReader );
            }
        }
        String csvAsString = csv.toString();
        // Replaces any earlier import held in the same session.
        setContent( csvAsString );
        return ServiceOutcomeImpl.ok( csvAsString );
    }

    private HttpSession getSession()
    {
        return httpServletRequestProvider.getHttpRequest().getSession();
    }
}
