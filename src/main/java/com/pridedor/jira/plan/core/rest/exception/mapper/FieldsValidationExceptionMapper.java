/*
 * Registers the shared multi-field validation exception mapper as a JAX-RS provider here, passing
 * the i18n resources to its parent.
 */
package com.pridedor.jira.plan.core.rest.exception.mapper;

import com.pridedor.platform.api.i18n.I18nResources;

import javax.ws.rs.ext.Provider;

@Provider
public class FieldsValidationExceptionMapper extends com.pridedor.core.rest.exception.mappers.FieldsValidationExceptionMapper {

    public FieldsValidationExceptionMapper(I18nResources i18nResources) {
        super(i18nResources);
    }
}
