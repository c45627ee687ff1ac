/*
 * JAXB-serialisable copy of one issue expense: its id, date, category, description and amount.
 */
package com.pridedor.folio.service.folio.testservice.rest;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.joda.time.LocalDate;

@XmlRootElement
public class TestIssueExpenseEntry extends RestTemplate {
    /**
     * Fields are package-private and filled by TestFactoryImpl in this package.
     */
    @XmlElement
    Integer id;
    @XmlElement
    LocalDate date;
    @XmlElement
    Integer categoryId;
    @XmlElement
    String description;
    @XmlElement
    double amount;
}
