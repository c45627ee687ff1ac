/*
 * Describes where an overview item links to: a folio id, whether the target is a folio or a
 * portfolio, a mode key and an ordered list of name and value parameters. Instances are made by
 * aLinkToFolio and then adjusted through the fluent onMode, onBaseline and withParameter calls
 * before serialization.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.application.Mode;
import com.pridedor.folio.model.expense.Baseline;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class LinkContextEntry {

    @XmlElement
    private Long folioId;

    @XmlElement
    private FolioType folioType;

    @XmlElement
    private String mode;

    public enum FolioType {
        FOLIO, PORTFOLIO;

        public boolean isFolio() {return FOLIO == this;}

        /**
         * Lower-cased constant name, so folio or portfolio.
         */
        public String getType() {return toString().toLowerCase();}

        /**
         * Only Folio instances map to FOLIO; any other IFolio, and null, map to PORTFOLIO.
         */
        public static FolioType ofFolio(IFolio folio) {
            return folio instanceof Folio ? FOLIO : PORTFOLIO;
        }
    }

    @XmlElement
    private List<LinkParameterEntry> parameters = Lists.newArrayList();

    /**
     * Mode starts as the planned-cost key until onMode replaces it.
     */
    private LinkContextEntry(final Long folioId) {
        this.folioId = folioId;
        this.mode = Mode.PLANNED_COST.getModeKey();
    }

    public static LinkContextEntry aLinkToFolio(IFolio folio) {
        LinkContextEntry linkContextEntry = new LinkContextEntry(folio.getId());
        linkContextEntry.folioType = FolioType.ofFolio(folio);
        return linkContextEntry;
    }

    public LinkContextEntry onMode(Mode mode) {
        this.mode = mode.getModeKey();
        return this;
    }

    public LinkContextEntry onBaseline(Baseline baseline) {
        return withParameter("baseline", "" + baseline.getId());
    }

    /**
     * Parameters are appended in call order and duplicates are kept; onBaseline adds one named
     * baseline with the id as text.
     */
    public LinkContextEntry withParameter(String name, String value) {
        parameters.add(new LinkParameterEntry(name, value));
        return this;
    }

}
