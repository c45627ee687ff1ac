/*
 * Registers through the JAX-RS @Provider annotation an exception mapper that inherits all behavior
 * from the core mapper unchanged.
 */
package com.pridedor.folio.p2.service.rest.exception.mapper;

import javax.ws.rs.ext.Provider;

@Provider
public class ServiceExceptionMapper extends com.pridedor.core.rest.exception.mappers.ServiceExceptionMapper {
}
