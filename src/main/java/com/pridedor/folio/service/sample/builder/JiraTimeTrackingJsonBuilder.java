/*
 * Builds the timetracking object nested in an issue's fields. Both estimates start as "0" and each
 * setter overwrites one key. JiraIssueJsonBuilder embeds the result through build().
 */
package com.pridedor.folio.service.sample.builder;

public class JiraTimeTrackingJsonBuilder extends AbstractJsonBuilder {

    public static final String ORIGINAL_ESTIMATE = "originalEstimate";
    public static final String REMAINING_ESTIMATE = "remainingEstimate";

    public static JiraTimeTrackingJsonBuilder aJsonTimeTracking() throws Exception {
        JiraTimeTrackingJsonBuilder builder = new JiraTimeTrackingJsonBuilder();
        builder.json.put(ORIGINAL_ESTIMATE, "0");
        builder.json.put(REMAINING_ESTIMATE, "0");

        return builder;
    }

    public JiraTimeTrackingJsonBuilder withOriginalEstimate(String originalEstimate) throws Exception {
        json.put(ORIGINAL_ESTIMATE, originalEstimate);
        return this;
    }

    public JiraTimeTrackingJsonBuilder withRemainingEstimate(String remainingEstimate) throws Exception {
        json.put(REMAINING_ESTIMATE, remainingEstimate);
        return this;
    }


}
