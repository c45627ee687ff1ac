// Stand-in for Atlassian Core's InvalidDurationException: a duration text that cannot be read.
package com.atlassian.core.util;

public class InvalidDurationException extends Exception
{
    public InvalidDurationException(String message)
    {
        super(message);
    }
}
