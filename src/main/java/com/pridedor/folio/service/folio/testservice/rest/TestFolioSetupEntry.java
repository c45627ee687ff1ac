/*
 * Test setup result that adds folios, exchange rates, global rates and portfolios to the issues
 * and plan items of TestSetupEntry. The add methods append to lists made in the constructor, so
 * repeated calls build up entries, duplicates included.
 */
package com.pridedor.folio.service.folio.testservice.rest;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.portfolio.PortfolioEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TestFolioSetupEntry extends TestSetupEntry
{
    @XmlElement
    public List<TestFolioEntry> folios;

    @XmlElement
    public List<TestXRatesEntry> xRates;

    @XmlElement
    public List<TestGlobalRate> globalRates;

    @XmlElement
    public List<PortfolioEntry> portfolios;

    /**
     * Starts every list empty, so the add methods never meet a null list.
     */
    public TestFolioSetupEntry()
    {
        this.folios = Lists.newArrayList();
        this.xRates = Lists.newArrayList();
        this.globalRates = Lists.newArrayList ();

        portfolios = Lists.newArrayList();
    }

    public void addAllFolios(List<TestFolioEntry> folios)
    {
        this.folios.addAll(folios);
    }

    public void addAllXRates(List<TestXRatesEntry> xRates)
    {
        this.xRates.addAll( xRates);
    }

    /**
     * Appends all given rates; the name differs from the other addAll methods but the behaviour is
     * the same.
     */
    public void addGlobalRates(List<TestGlobalRate> globalRates)
    {
        this.globalRates.addAll(globalRates);
    }


    public void addAllPortfolios ( List<PortfolioEntry> portfolios)
    {
        this.portfolios.addAll(portfolios);
    }
    
}
