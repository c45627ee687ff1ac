// Stand-in for OfBiz's GenericEntityException: the checked error of the entity engine.
package org.ofbiz.core.entity;

public class GenericEntityException extends Exception
{
    public GenericEntityException(String message)
    {
        super(message);
    }

    public GenericEntityException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
