/*
 * Carries the forecast data shared between views: an id and name, the current time, earned-value
 * naming and total, current team size and the project versions shown with the forecast.
 */
package com.pridedor.folio.web.rest.folio.forecast;

import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ForecastBasicEntry extends RestTemplate {

    @XmlElement
    public Long id;

    @XmlElement
    public String name;

    @XmlElement
    public long today;

    @XmlElement
    public String earnedValueName;

    @XmlElement
    public BigDecimal earnedValueTotalCount;

    @XmlElement
    public int currentTeamSize;

    @XmlElement
    public List<ProjectVersionEntry> projectVersions;
}
