// Stand-in for Crowd's UserCreatedEvent: a user was created.
package com.atlassian.crowd.event.user;

import com.atlassian.crowd.model.user.User;

public class UserCreatedEvent
{
    private final User user;

    public UserCreatedEvent(User user)
    {
        this.user = user;
    }

    public User getUser()
    {
        return user;
    }
}
