// Stand-in for Jira's Avatar: the sizes of avatar pictures.
package com.atlassian.jira.avatar;

public interface Avatar
{
    /**
     * Jira's Size has more sizes; this stub has only SMALL.
     */
    enum Size
    {
        SMALL(16);

        private final int pixels;

        Size(int pixels)
        {
            this.pixels = pixels;
        }

        public int getPixels()
        {
            return pixels;
        }
    }
}
