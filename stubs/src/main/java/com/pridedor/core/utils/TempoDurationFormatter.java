// Replacement for the core add-on's TempoDurationFormatter: seconds as hours and minutes, e.g. "7h 30m".
package com.pridedor.core.utils;

public final class TempoDurationFormatter
{
    private TempoDurationFormatter()
    {
    }

    /** 27000 gives "7h 30m", 28800 gives "8h", 900 gives "15m", null or 0 gives "0h". */
    public static String fromSeconds(Long seconds)
    {
        long total = seconds == null ? 0 : Math.abs(seconds);
        long hours = total / 3600;
        long minutes = (total % 3600) / 60;
        String sign = seconds != null && seconds < 0 ? "-" : "";
        if (minutes == 0)
        {
            return sign + hours + "h";
        }
        return sign + (hours > 0 ? hours + "h " : "") + minutes + "m";
    }
}
