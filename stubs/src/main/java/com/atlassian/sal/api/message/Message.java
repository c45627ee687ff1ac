// Stand-in for SAL's Message: a message an upgrade task may report (the plug-in's tasks report none).
package com.atlassian.sal.api.message;

public interface Message
{
}
