// Replacement for the core add-on's NotificationTemplateFactory: the e-mail templates of the plan approval workflow.
package com.pridedor.core.notifications;

/** The templates read the plan approval context: messageTitle, messageSubTitle, title, planTypeLabel, URL, ... */
public class NotificationTemplateFactory
{
    private static final String SUBJECT = "$!messageTitle: $!title";
    private static final String BODY = "<html><body>\n"
            + "<h2>$!messageTitle</h2>\n"
            + "<p>$!messageSubTitle</p>\n"
            + "<table>\n"
            + "<tr><td>$!planTypeLabel</td><td>$!title</td></tr>\n"
            + "<tr><td>Planned for</td><td>$!plannedFor</td></tr>\n"
            + "<tr><td>Dates</td><td>$!dateDuration</td></tr>\n"
            + "<tr><td>Planned time</td><td>$!plannedHours#if($hoursPerDay) ($hoursPerDay per day)#end</td></tr>\n"
            + "<tr><td>Repeats</td><td>$!repeatValue</td></tr>\n"
            + "<tr><td>Reviewer</td><td>$!reviewer</td></tr>\n"
            + "#if($description && $description != \"\")<tr><td>Description</td><td>$description</td></tr>#end\n"
            + "#if($comment && $comment != \"\")<tr><td>Comment</td><td>$comment</td></tr>#end\n"
            + "</table>\n"
            + "<p>%s <a href=\"$!URL\">$!URL</a></p>\n"
            + "</body></html>\n";

    public NotificationTemplate forPlannerRequest()
    {
        return new NotificationTemplate("planner-request", SUBJECT, String.format(BODY, "Review the plan:"));
    }

    public NotificationTemplate forPlannerApprove()
    {
        return new NotificationTemplate("planner-approve", SUBJECT, String.format(BODY, "See the approved plan:"));
    }

    public NotificationTemplate forPlannerReject()
    {
        return new NotificationTemplate("planner-reject", SUBJECT, String.format(BODY, "See the rejected plan:"));
    }
}
