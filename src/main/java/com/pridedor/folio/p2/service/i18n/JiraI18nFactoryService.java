/*
 * Hands out I18n objects that wrap a Jira I18nHelper: the helper is chosen by user, by locale, or
 * by Jira's configured default locale, and the inner JiraI18n forwards every text lookup to it.
 * Each call builds a new wrapper; the two collaborators are field-injected by Spring and must be
 * wired before any method runs.
 */
package com.pridedor.folio.p2.service.i18n;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.util.I18nHelper;
import com.pridedor.folio.service.api.I18nFactoryService;
import com.pridedor.folio.util.I18n;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The plug-in's texts through Jira's i18n: in the user's language, a given locale or the server's default locale.
 */
@Component
public class JiraI18nFactoryService implements I18nFactoryService {
    @Autowired
    private I18nHelper.BeanFactory i18nBeanFactory;
    @Autowired
    private ApplicationProperties applicationProperties;

    @Override
    public I18n getI18n(TempoUser user) {
        // A null user falls back to the server's default locale; otherwise the Tempo user is
        // turned into a Jira ApplicationUser, and the helper is built for that user.
        return user == null ? getI18n() : new JiraI18n(i18nBeanFactory.getInstance(JiraUserUtils.toApplicationUser(user)));
    }

    @Override
    public I18n getI18n(Locale locale) {
        return new JiraI18n(i18nBeanFactory.getInstance(locale));
    }

    @Override
    public I18n getI18n() {
        // Reads the default locale from Jira's application properties on each call, so a change
        // there applies to the next helper built.
        return getI18n(applicationProperties.getDefaultLocale());
    }

    private static class JiraI18n implements I18n {
        private final I18nHelper helper;

        JiraI18n(I18nHelper helper) {
            this.helper = helper;
        }

        @Override
        public String getText(String key) {
            return helper.getText(key);
        }

        @Override
        public String getText(String key, Object... args) {
            // Each overload passes its arguments to the helper method of the same arity, so the
            // placeholders of a key are filled the way Jira's helper fills them.
            return helper.getText(key, args);
        }

        @Override
        public String getText(String key, Object value1) {
            return helper.getText(key, value1);
        }

        @Override
        public String getText(String key, Object value1, Object value2) {
            return helper.getText(key, value1, value2);
        }

        @Override
        public String getText(String key, Object value1, Object value2, Object value3) {
            return helper.getText(key, value1, value2, value3);
        }

        @Override
        public String getText(String key, Object value1, Object value2, Object value3, Object value4) {
            return helper.getText(key, value1, value2, value3, value4);
        }

        @Override
        public String getText(String key, Object value1, Object value2, Object value3, Object value4, Object value5) {
            return helper.getText(key, value1, value2, value3, value4, value5);
        }

        @Override
        public Locale getLocale() {
            return helper.getLocale();
        }
    }
}
