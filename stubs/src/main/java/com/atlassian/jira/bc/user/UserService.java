// Stand-in for Jira's UserService: validates and creates users.
package com.atlassian.jira.bc.user;

import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

public interface UserService
{
    CreateUserValidationResult validateCreateUserForAdmin(ApplicationUser loggedInUser, String username, String password,
            String confirmPassword, String email, String fullname);

    ApplicationUser createUserNoNotification(CreateUserValidationResult result) throws CreateException;

    /** A validated request to create a user. */
    final class CreateUserValidationResult
    {
        private final ErrorCollection errorCollection;
        /**
         * Package-private fields here; Jira's result exposes the values through public getters
         * such as getUsername.
         */
        final String username;
        final String password;
        final String email;
        final String fullname;

        CreateUserValidationResult(ErrorCollection errorCollection, String username, String password, String email, String fullname)
        {
            this.errorCollection = errorCollection;
            this.username = username;
            this.password = password;
            this.email = email;
            this.fullname = fullname;
        }

        public boolean isValid()
        {
            return !errorCollection.hasAnyErrors();
        }

        public ErrorCollection getErrorCollection()
        {
            return errorCollection;
        }
    }
}
