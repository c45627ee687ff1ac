/*
 * Contract for builders exposing their JSON as object or string.
 */
package com.pridedor.folio.service.sample.builder;

import com.atlassian.jira.util.json.JSONObject;

public interface JsonBuilder<T> {

    public JSONObject build();

    public String buildString() throws Exception;

}
