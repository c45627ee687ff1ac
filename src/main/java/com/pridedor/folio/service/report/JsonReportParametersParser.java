/*
 * Reads a JSON parameter string into an instance of the requested class, using a new Gson for each
 * call.
 */
package com.pridedor.folio.service.report;

import com.google.gson.Gson;

import org.springframework.stereotype.Service;

@Service
public class JsonReportParametersParser implements ReportParametersParser {

	@Override
	public <T> T parse(String parameters, Class<T> parameterObjectType) {
		return new Gson().fromJson(parameters, parameterObjectType);
	}

}
