/*
 * Bundles currency, the staff details and comments into one staff summary payload, with each part
 * set separately by the caller.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.pridedor.folio.web.rest.CurrencyEntry;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.comment.CommentEntries;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class StaffSummaryEntry extends RestTemplate {
    @XmlElement public CurrencyEntry currency;
    @XmlElement public StaffEntry staff;
    @XmlElement public CommentEntries comments;
}
