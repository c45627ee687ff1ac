// Replacement for the core add-on's NotificationTemplate: the Velocity subject and body of one kind of e-mail.
package com.pridedor.core.notifications;

public class NotificationTemplate
{
    private final String name;
    private final String subjectTemplate;
    private final String bodyTemplate;

    public NotificationTemplate(String name, String subjectTemplate, String bodyTemplate)
    {
        this.name = name;
        this.subjectTemplate = subjectTemplate;
        this.bodyTemplate = bodyTemplate;
    }

    public String getName()
    {
        return name;
    }

    public String getSubjectTemplate()
    {
        return subjectTemplate;
    }

    public String getBodyTemplate()
    {
        return bodyTemplate;
    }
}
