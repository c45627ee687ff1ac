/*
 * Carries one rate over REST: whom it applies to, its amount and currency, its effective date as
 * text and whether it is the current rate. The link key and type are not marshalled from their
 * stored fields. Two annotated getters derive them instead, trying a set user first, then a set
 * role, then the stored fields, and finally the DEFAULT link. RateFactoryImpl fills the stored
 * fields from a model rate and may then set a user or role on top.
 */
package com.pridedor.folio.web.rest.folio.rate;

import com.pridedor.folio.model.rate.Rate;
import com.pridedor.folio.web.rest.CurrencyEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.tempo.TeamRoleEntry;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class RateBean {

    @XmlElement
    public UserEntry user;
    @XmlElement
    public TeamRoleEntry role;
    @XmlElement
    public Long id;
    @XmlElement
    public BigDecimal amount;
    @XmlElement
    public CurrencyEntry currency;
    @XmlElement
    public String effectiveDate;
    @XmlElement
    public Boolean isCurrent;
    /** Used for GET */
    @XmlTransient
    public String linkKey;
    /** Used for GET */
    @XmlTransient
    public Rate.LinkType linkType;

    /**
     * Example: a role with id 7 and no user gives "7". With no user, no role and no stored key,
     * the name of DEFAULT is returned.
     */
    @XmlElement
    public String getLinkKey() {
        if (user != null) {
            return user.userKey;
        }

        if (role != null) {
            return String.valueOf(role.id);
        }

        if (linkKey != null) {
            return linkKey;
        }

        return Rate.LinkType.DEFAULT.name();
    }

    /**
     * Checks in the same order as getLinkKey, so a set user or role overrides both stored fields.
     * With neither set, the stored linkType is used, falling back to DEFAULT when it is null.
     */
    @XmlElement
    public Rate.LinkType getLinkType() {
        if (user != null) {
            return Rate.LinkType.USER;
        }

        if (role != null) {
            return Rate.LinkType.ROLE;
        }

        if (linkType != null) {
            return linkType;
        }

        return Rate.LinkType.DEFAULT;
    }
}
