// Stand-in for Jira's BuildUtilsInfoImpl: the version of the Jira the host plays.
package com.atlassian.jira.util;

public class BuildUtilsInfoImpl
{
    /** The Jira version the host stand-in answers for. */
    public static final String VERSION = "8.20.0";

    /**
     * Always [8, 20, 0] here, not the running build's numbers.
     */
    public int[] getVersionNumbers()
    {
        String[] parts = VERSION.split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
        {
            numbers[i] = Integer.parseInt(parts[i]);
        }
        return numbers;
    }
}
