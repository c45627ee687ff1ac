// Replacement for the platform add-on's NotificationManager: no SMTP here, so sent e-mails are logged and kept in memory.
package com.pridedor.platform.api.notifications;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class NotificationManager
{
    private static final Logger log = Logger.getLogger(NotificationManager.class);

    private final List<EmailNotification> sent = new ArrayList<EmailNotification>();

    public void sendEmailNotification(EmailNotification notification)
    {
        if (notification == null)
        {
            return;
        }
        synchronized (sent)
        {
            sent.add(notification);
        }
        log.info("E-mail to " + (notification.getRecipient() == null ? null : notification.getRecipient().getEmail())
                + ": " + notification.getSubject());
    }

    /** The e-mails sent since the start, oldest first. */
    public List<EmailNotification> getSentNotifications()
    {
        synchronized (sent)
        {
            return new ArrayList<EmailNotification>(sent);
        }
    }
}
