// Replacement for the core add-on's PermissionException: an action the user may not take, answered as 403.
package com.pridedor.core.permission;

public class PermissionException extends RuntimeException
{
    private final String messageKey;

    /** The i18n key of the message. */
    public PermissionException(String messageKey)
    {
        super(messageKey);
        this.messageKey = messageKey;
    }

    public String getMessageKey()
    {
        return messageKey;
    }
}
