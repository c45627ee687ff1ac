package com.pridedor.folio.service.api;

import com.pridedor.folio.util.I18n;
import com.pridedor.platform.api.user.TempoUser;

import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * I18n services - let you create I18n instance based on user preferences or locale or on default server locale.
 */
public interface I18nFactoryService {
    /**
     * Shared by every implementation, since a field declared in an interface is implicitly public,
     * static and final.
     */
    Logger log = Logger.getLogger(I18nFactoryService.class);

    /**
     * Builds the I18n from the user's preferences; the no-argument form uses the default server
     * locale.
     */
    I18n getI18n(TempoUser user);

    I18n getI18n(Locale locale);

    I18n getI18n();
}
