package com.soltedex.ruleEngine.designtime.analyzer.impl;

/**
 * This class defines the utility methods which are used during the JACKSON JSON analysis.
 * External Class dependencies should be kept here.
 *
 */
public class RuleFactsAnalyzerUtil {
    public static boolean isPlaceHolder(String value) {
        return value != null && value.indexOf("[[::-") != -1 && value.indexOf("-::]]") != -1;
    }

    /**
     * Strip off the [[::- from left and -::]] from the right
     */
    public static String stripSpecialCharsFromPlaceHolder(String placeholder) {
        // Requires isPlaceHolder to be true and the closing marker to start after the opening one
        // ends, else substring throws. "[[::-id-::]]" gives "id".
        return placeholder.substring(placeholder.indexOf("[[::-") + "[[::-".length(), placeholder.indexOf("-::]]"));
    }
}
