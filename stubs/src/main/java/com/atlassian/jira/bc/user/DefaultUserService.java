// Stand-in for Jira's UserService implementation: administrators create users in the host's UserDirectory.
package com.atlassian.jira.bc.user;

import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import jirahost.users.UserDirectory;

public class DefaultUserService implements UserService
{
    private final UserDirectory directory;
    private final GlobalPermissionManager globalPermissionManager;

    public DefaultUserService(UserDirectory directory, GlobalPermissionManager globalPermissionManager)
    {
        this.directory = directory;
        this.globalPermissionManager = globalPermissionManager;
    }

    /**
     * Unlike Jira, which also requires a full name and a well-formed email address, this checks
     * only the admin permission, the username and the password pair.
     */
    @Override
    public CreateUserValidationResult validateCreateUserForAdmin(ApplicationUser loggedInUser, String username, String password,
            String confirmPassword, String email, String fullname)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        if (!globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, loggedInUser))
        {
            errors.addErrorMessage("You do not have the permission to create users.", ErrorCollection.Reason.FORBIDDEN);
        }
        if (username == null || username.trim().isEmpty())
        {
            errors.addError("username", "You must specify a username.", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        else if (directory.userByName(username) != null)
        {
            errors.addError("username", "A user with that username already exists.", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        if (password == null || !password.equals(confirmPassword))
        {
            errors.addError("confirm", "Your password and confirmation password do not match.", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return new CreateUserValidationResult(errors, username, password, email, fullname);
    }

    @Override
    public ApplicationUser createUserNoNotification(CreateUserValidationResult result) throws CreateException
    {
        if (!result.isValid())
        {
            throw new IllegalStateException("Cannot create a user from an invalid validation result: " + result.getErrorCollection());
        }
        try
        {
            return directory.createUser(result.username, result.password, result.email, result.fullname);
        }
        catch (IllegalArgumentException e)
        {
            throw new CreateException(e.getMessage());
        }
    }
}
