/*
 * Registers the shared service exception mapper as a JAX-RS provider here.
 */
package com.pridedor.jira.plan.core.rest.exception.mapper;

import javax.ws.rs.ext.Provider;

@Provider
public class ServiceExceptionMapper extends com.pridedor.core.rest.exception.mappers.ServiceExceptionMapper {
}
