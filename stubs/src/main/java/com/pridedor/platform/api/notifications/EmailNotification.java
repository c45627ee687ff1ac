// Replacement for the platform add-on's EmailNotification: an e-mail to one user, rendered by the notification itself.
package com.pridedor.platform.api.notifications;

import com.pridedor.platform.api.user.TempoUser;

public interface EmailNotification
{
    TempoUser getRecipient();

    String getSubject();

    String getBody();
}
