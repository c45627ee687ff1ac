/*
 * JAXB-mapped holder for a database connection's type, URL, credentials and derived name. Setting
 * the URL also derives the database name, using a marker chosen by the lowercased type. setName
 * reads type, so setType must be called before setUrl.
 */
package com.pridedor.folio.service.jira;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;

@XmlRootElement
public class DatabaseInfoForTest extends RestTemplate
{
    @XmlElement
    public String type;
    @XmlElement
    public String name;
    @XmlElement
    public String url;
    @XmlElement
    public String username;
    @XmlElement
    public String password;
    @XmlElement
    public boolean needQuote;

    // Extracts the database name from the JDBC url, depending on the database type
    public void setName(String url)
    {
        int term;
        int start;
        if (type.contains("sqlserver")) {term = url.length(); start = url.indexOf("1444/") + 5;}
        else if (type.contains("h2")) {term = url.length(); start = url.indexOf("home/database/") + 14;}
        else if (type.contains("postgres")) {term = url.length(); start = url.indexOf("5432/") + 5;}
        else if (type.contains("oracle")) {term = url.length(); start = url.indexOf("1521:") + 5;}
        else {start = url.indexOf("3306/") + 5; term = url.indexOf("?useUnicode"); if (term < 0) term = url.length(); needQuote = true;}
        this.name = url.substring(start, term);
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setType(String type)
    {
        // Lowercased so the contains checks in setName match whatever the input case;
        // StringUtils.lowerCase leaves a null type null.
        this.type = StringUtils.lowerCase(type);
    }

    public void setUrl(String url)
    {
        this.url = url;
        setName(url);
    }

    public String getUrl()
    {
        return this.url;
    }

    public String getUsername()
    {
        return this.username;
    }

    public String getPassword()
    {
        return this.password;
    }
}
