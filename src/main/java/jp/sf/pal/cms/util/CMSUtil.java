package jp.sf.pal.cms.util;

public class CMSUtil {

    /**
     * Escapes a value for a single-quoted XPath string literal: each ' is doubled.
     */
    public static String escapeAttributeValue(String value) {
        return value.replace("'", "''");
    }

}
