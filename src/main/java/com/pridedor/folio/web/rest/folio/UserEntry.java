/*
 * Serializable user view built only through the static create factories, which store the key both
 * as the inherited value and as userKey. The overloads chain: the full one adds display data to
 * the two-argument one, and the FolioUser one reads key and name from the model. asOption pairs
 * displayName with the inherited value.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.OptionEntry;
import com.pridedor.folio.web.rest.ValueEntry;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class UserEntry extends ValueEntry {

    @XmlElement
    public String avatarUrl;
    @XmlElement
    public String displayName;

    @XmlElement
    public String userKey;
    @XmlElement
    public String username;

    @XmlElement
    public boolean canEvaluate;
    @XmlElement
    public boolean isNotAJIRAUser;
    @XmlElement
    public boolean isActive;

    @XmlElement
    public boolean isJIRAAdmin;
    @XmlElement
    public boolean isSuperAdmin;

    @XmlElement
    public boolean canEditGlobalSettings;
    
    @XmlElement
    public String lastSeenVersion;
    
    /**
     * Private no-argument constructor for reflective deserialization.
     */
    private UserEntry() {
    }

    /**
     * create user
     */
    private UserEntry(String userKey) {
        // The key becomes the inherited value, which asOption later returns as the option value.
        super(userKey);
        this.userKey = userKey;
    }

    public static UserEntry create(String userKey, String username) {
        UserEntry entry = new UserEntry(userKey);
        entry.username = username;
        return entry;
    }

    public static UserEntry create(String userKey, String username, String displayName, String avatarUrl, boolean isNotAJIRAUser, boolean isActive) {
        UserEntry entry = create(userKey, username);
        entry.displayName = displayName;
        entry.avatarUrl = avatarUrl;
        entry.isNotAJIRAUser = isNotAJIRAUser;
        // Example: isActive true with isNotAJIRAUser true gives isActive false.
        entry.isActive = isActive && !isNotAJIRAUser;
        return entry;
    }

    public static UserEntry create(FolioUser folioUser) {
        return create(folioUser.getUserKey(), folioUser.getUserName());
    }

    @Override
    public OptionEntry asOption() {
        // displayName stays null for entries made by the two-argument factories, so their option
        // has no label.
        return new OptionEntry(displayName, value);
    }
}
