/*
 * Turns a serialized parameter string into an object of the requested class.
 */
package com.pridedor.folio.service.report;

public interface ReportParametersParser {

	public <T> T parse(String parameters, Class<T> parameterObjectType);

}
