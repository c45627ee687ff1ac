/*
 * Represents a user for REST output as username, key, display name and avatar URI. Static helpers
 * turn collections of users into these beans, taking the avatar from one of two services.
 */
package com.pridedor.jira.plan.core.rest;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAvatarService;

import java.net.URI;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlAttribute;

public class UserBean {
    @XmlAttribute
    private String name;
    @XmlAttribute
    private String key;
    @XmlAttribute
    private String displayName;
    @XmlAttribute
    private URI avatar;

    public UserBean() {
    }

    public String getKey() {
        return key;
    }

    /**
     * Copies username, key and display name from the user, which must not be null; the avatar URI
     * is whatever the caller passes.
     */
    public UserBean(@Nonnull TempoUser user, URI avatar) {
        this.name = user.getUsername();
        this.key = user.getKey();
        this.displayName = user.getDisplayName();
        this.avatar = avatar;
    }

    /**
     * Returns a Guava transformed view, not a copy: the avatar lookup by key runs each time an
     * element is read, for example on every iteration during serialization, and later changes to
     * users show through. Null users become null entries.
     */
    public static Collection<UserBean> userListToBeans(Collection<TempoUser> users, final JIRAService jiraService) {
        return Collections2.transform(users, new Function<TempoUser, UserBean>() {
            @Override
            public UserBean apply(@Nullable TempoUser user) {
                if (user != null) {
                    return new UserBean(user, jiraService.getAvatarURL(user.getKey()));
                }
                return null;
            }
        });
    }

    /**
     * Same view behaviour as the other overload, but the avatar comes from UserAvatarService's
     * no-permission-check lookup and the whole user is passed instead of its key.
     */
    public static Collection<UserBean> userListToBeans(Collection<TempoUser> users, final UserAvatarService userAvatarService) {
        return Collections2.transform(users, new Function<TempoUser, UserBean>() {
            @Override
            public UserBean apply(@Nullable TempoUser user) {
                if (user != null) {
                    return new UserBean(user, userAvatarService.getAvatarUrlNoPermCheck(user));
                }
                return null;
            }
        });
    }
}
