package com.pridedor.folio.web.rest.folio.report.workload;

import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MemberEntry extends RestTemplate implements Comparable<MemberEntry> {
    @XmlElement
    Long id;
    @XmlElement
    String userKey;
    @XmlElement
    String displayName;
    @XmlElement
    String role;

    /**
     * Needed by JAXB, which builds the object through a no-argument constructor before filling the
     * fields.
     */
    private MemberEntry() {
        // for deserializing from XML
    }

    public MemberEntry(Position position) {
        id = position.getId();
        userKey = position.getMember();
        displayName = position.getName();
        role = position.getType();
    }

    // MemberEntry objects are used to sort in a TreeSet object in MemberSelectionEntry,
    // so we need to implement Comparable.
    @Override
    public int compareTo(MemberEntry o) {
        if (this.displayName.equalsIgnoreCase(o.displayName)) {
            return userKey.compareTo(o.userKey);
        }
        return this.displayName.compareToIgnoreCase(o.displayName);
    }
}
