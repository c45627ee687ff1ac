// Replacement for the platform add-on's SystemTime: the clock the plug-in reads.
package com.pridedor.platform.api.time;

import org.joda.time.DateTime;

public class SystemTime
{
    public DateTime currentSystemTime()
    {
        return new DateTime();
    }
}
