/*
 * Registers the shared field-validation exception mapper as a JAX-RS provider here, passing the
 * i18n resources straight to its parent.
 */
package com.pridedor.jira.plan.core.rest.exception.mapper;

import com.pridedor.platform.api.i18n.I18nResources;

import javax.ws.rs.ext.Provider;

@Provider
public class FieldValidationExceptionMapper extends com.pridedor.core.rest.exception.mappers.FieldValidationExceptionMapper {

    public FieldValidationExceptionMapper(final I18nResources i18nResources) {
        super(i18nResources);
    }
}
