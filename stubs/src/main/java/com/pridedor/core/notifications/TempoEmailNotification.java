// Replacement for the core add-on's TempoEmailNotification: an e-mail rendered with Velocity from a template and its context.
package com.pridedor.core.notifications;

import com.pridedor.platform.api.notifications.EmailNotification;
import com.pridedor.platform.api.user.TempoUser;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class TempoEmailNotification implements EmailNotification
{
    private static final VelocityEngine VELOCITY = new VelocityEngine();

    static
    {
        VELOCITY.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute");
        VELOCITY.init();
    }

    private final NotificationTemplate template;
    private final Map<String, Object> context;
    private final TempoUser recipient;

    public TempoEmailNotification(NotificationTemplate template, Map<String, Object> context, TempoUser recipient)
    {
        this.template = template;
        this.context = context;
        this.recipient = recipient;
    }

    @Override
    public TempoUser getRecipient()
    {
        return recipient;
    }

    @Override
    public String getSubject()
    {
        return render(template.getSubjectTemplate()).trim();
    }

    @Override
    public String getBody()
    {
        return render(template.getBodyTemplate());
    }

    private String render(String text)
    {
        StringWriter out = new StringWriter();
        VELOCITY.evaluate(new VelocityContext(context), out, template.getName(), text);
        return out.toString();
    }
}
