/*
 * Base for the Jira JSON builders: it holds the JSONObject that subclasses fill through their
 * fluent setters and return from build or buildString. It also offers static helpers that read
 * optional keys from template JSON and that format dates for Jira.
 */
package com.pridedor.folio.service.sample.builder;

import com.atlassian.jira.util.json.JSONArray;
import com.atlassian.jira.util.json.JSONObject;
import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.LocalDate;

public abstract class AbstractJsonBuilder implements JsonBuilder<JSONObject> {

    /**
     * Subclasses mutate this object in place; build hands out the same instance, so later setter
     * calls still change it.
     */
    protected JSONObject json = new JSONObject();

    protected static JSONObject getJsonName(String value) throws Exception {
        return new JSONObject().put("name", value);
    }

    protected static JSONObject getJsonId(String value) throws Exception {
        return new JSONObject().put("id", value);
    }

    public static SimpleDateFormat getJiraDateFormat() {
        // getRawOffset ignores daylight saving, so the suffix reflects standard time only.
        int rawOffset = TimeZone.getDefault().getRawOffset();
        // offset as HHMM
        int offset = rawOffset / 3600000 * 100 + rawOffset / 60000 % 60;
        String tz;
        if (offset < 0) {
            offset = offset * -1;
            tz = String.format("-%04d", offset);

        } else {
            tz = String.format("+%04d", offset);
        }
        // The sign and digits are not pattern letters, so SimpleDateFormat emits the offset
        // literally after the milliseconds.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS" + tz);
    }

    public static String formatDate(LocalDate date) {
        if (date == null) {
            return null;
        }
        // toDate uses the default time zone; null input yields null.
        return new SimpleDateFormat("yyyy-MM-dd").format(date.toDate());
    }

    /**
     * An interrupt is printed and not rethrown, so the thread's interrupt flag stays cleared and
     * the caller carries on.
     */
    protected void sleep(int milli) {
        try {
            Thread.sleep(milli);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static Integer getIntegerValue(JSONObject json, String key) throws Exception {
        return (Integer) getValue(json, key);
    }

    public static String getStringValue(JSONObject json, String key) throws Exception {
        return (String) getValue(json, key);
    }

    public static List<String> getStringArrayValue(JSONObject json, String key) throws Exception {
        List<String> values = Lists.newArrayList();
        // A missing key yields an empty list; a non-array value makes the cast throw.
        JSONArray jsonArray = (JSONArray) getValue(json, key);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                values.add(jsonArray.getString(i));
            }
        }
        return values;
    }

    public static Object getValue(JSONObject json, String key) throws Exception {
        // Returns null for an absent key, which the typed getters pass through.
        return json.has(key) ? json.get(key) : null;
    }

    @Override
    public String buildString() {
        return json.toString();
    }

    @Override
    public JSONObject build() {
        return json;
    }
}
