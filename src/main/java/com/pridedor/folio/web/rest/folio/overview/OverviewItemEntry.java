/*
 * Describes one display item of an overview section: a shown value with a name, a description and
 * an optional link, user or warning note. The argument constructors chain down to the
 * four-argument one, which stores the value in displayValue rather than value. The static
 * factories choose a constructor by the kind of item: info, editable, link or user.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.pridedor.folio.web.rest.folio.UserEntry;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class OverviewItemEntry {

    /**
     * This shared static instance is excluded from serialization by XmlTransient. Through the
     * three-argument constructor its displayValue and description are empty and its name is an
     * HTML non-breaking space.
     */
    @XmlTransient public static final OverviewItemEntry BLANK_ITEM = new OverviewItemEntry("", "&nbsp;", "");

    @XmlElement
    public String id;

    @XmlElement
    public String name;

    @XmlElement
    public String value;

    @XmlElement
    public String displayValue;

    @XmlElement
    public String inlineDesc;

    @XmlElement
    public String toolTip;

    @XmlElement
    public String title;

    @XmlElement
    public String description;

    @XmlElement
    public boolean asLink;

    @XmlElement
    public UserEntry user;

    @XmlElement
    public LinkContextEntry linkContext;

    @XmlElement
    public boolean isIndex;

    @XmlElement
    public boolean isBoxed;

    @XmlElement
    public NoteEntry warningNote;

    public OverviewItemEntry() {}

    /**
     * The value argument goes into displayValue. The value field is left null by every argument
     * constructor.
     */
    public OverviewItemEntry(String id, String value, String name, String description) {
        this.id = id;
        this.displayValue = value;
        this.name = name;
        this.description = description;
    }

    public OverviewItemEntry(String value, String name, String description) {
        // Derives the id from the name's hash code, so name "" gives id "0" and equal names give
        // equal ids. name must be non-null.
        this(String.valueOf(name.hashCode()), value, name, description);
    }

    public OverviewItemEntry(String value, String name, LinkContextEntry linkContext, String title, String inlineDesc) {
        // Passes a null description, then sets the link fields and asLink. The id still comes from
        // the name's hash.
        this(value, name, null);
        this.title = title;
        this.inlineDesc = inlineDesc;
        this.linkContext = linkContext;
        this.asLink = true;
    }

    public static OverviewItemEntry anInfoItem(String value, String name, String description) {
        return new OverviewItemEntry(value, name, description);
    }

    public static OverviewItemEntry anEditableItem(String id, String value, String name, String description) {
        return new OverviewItemEntry(id, value, name, description);
    }

    public static OverviewItemEntry anInfoItem(String value, String name) {
        return anInfoItem(value, name, null);
    }

    public static OverviewItemEntry anInfoItem(String value) {
        // An empty name gives the id "0" to every item built this way.
        return anInfoItem(value, "", null);
    }

    public static OverviewItemEntry aLinkItem(String value, String name, LinkContextEntry linkContext, String title) {
        return new OverviewItemEntry(value, name, linkContext, title, null);
    }

    public static OverviewItemEntry aUserItem(UserEntry user, String name) {
        // user must be non-null. Its display name becomes the shown value, and the whole user is
        // attached as well.
        OverviewItemEntry item = new OverviewItemEntry(user.displayName, name, null);
        item.user = user;
        return item;
    }
}
