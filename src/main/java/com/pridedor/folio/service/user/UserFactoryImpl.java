/*
 * Turns a user key and/or TempoUser into a UserEntry. The key-only and user-only overloads both
 * lead into the three-argument form, which derives the display name, avatar URL, username and two
 * flags. The viewing FolioUser supplies only the i18n used to localize the "unassigned"
 * placeholder.
 */
package com.pridedor.folio.service.user;

import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

import java.net.URI;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserFactoryImpl implements UserFactory {
    @Autowired
    protected UserRepository userRepository;
    @Autowired
    protected JIRAService jiraService;

    @Override
    public UserEntry buildUserEntry(FolioUser user, String userKey) {
        // A null key returns null before any lookup; a key the repository cannot resolve still
        // produces an entry built with a null TempoUser.
        if (userKey == null)
            return null;
        TempoUser tempoUser = userRepository.getUserByKey(userKey);
        return buildUserEntry(user, userKey, tempoUser);        
    }

    @Override
    public UserEntry buildUserEntry(FolioUser user, TempoUser tempoUser) {
        // Precondition: tempoUser is non-null, since its key is read here.
        return buildUserEntry(user, tempoUser.getKey(), tempoUser);
    }

    @Override
    public UserEntry buildUserEntry(FolioUser user, String userKey, TempoUser tempoUser) {
        String displayName = getDisplayName(user.getI18n(), tempoUser, userKey);
        // With no TempoUser the avatar is requested for a null key; a null URL becomes a null
        // avatar string.
        URI avatarUrl = jiraService.getAvatarURL(tempoUser == null? null: tempoUser.getKey());
        // The fifth argument is true only when there is no TempoUser and the key is not
        // "unassigned". The sixth is true only for a present, active TempoUser. Example: unknown
        // key "x" gives true, false with display name "x"; key "unassigned" gives false, false.
        return UserEntry.create(
            userKey,
            (tempoUser != null) ? tempoUser.getUsername() : null,
            displayName,
            (avatarUrl != null)? avatarUrl.toString() : null,
            ((tempoUser == null) && !"unassigned".equals(userKey)),
            (tempoUser != null) && (tempoUser.isActive())
        );
    }

    private String getDisplayName(I18n i18n, TempoUser tempoUser, String username) {
        // Falls back to the passed key when there is no TempoUser; either value equal to
        // "unassigned" is replaced by the localized text.
        String displayName = (tempoUser != null) ? tempoUser.getDisplayName() : username;
        if ("unassigned".equals(displayName))
            displayName = i18n.getText("kt.folio.unassigned");
        return displayName;
    }


}
