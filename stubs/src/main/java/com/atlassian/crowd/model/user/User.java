// Stand-in for Crowd's model User: the directory user that Crowd's user events carry.
package com.atlassian.crowd.model.user;

public interface User extends com.atlassian.crowd.embedded.api.User
{
}
