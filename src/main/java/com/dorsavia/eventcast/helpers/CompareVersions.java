/*
 * Wraps a version string so versions can be ordered by their dot-separated numeric parts.
 */
package com.dorsavia.eventcast.helpers;

/**
 * A dotted version such as "3.0.1". compareTo returns exactly -1, 0 or 1; missing parts, and parts
 * without digits, count as 0.
 */
public class CompareVersions implements Comparable<CompareVersions> {

    private String version;

    public CompareVersions(String version) {
        this.version = version;
    }

    public String get() {
        return version;
    }

    @Override
    public int compareTo(CompareVersions other) {
        // Example: "1.10" against "1.9" compares 10 with 9 and returns 1, so parts are ordered as
        // numbers, not text; "3.0" against "3.0.0" returns 0.
        String[] thisParts = version.split("\\.");
        String[] otherParts = other.version.split("\\.");
        int length = Math.max(thisParts.length, otherParts.length);
        for (int i = 0; i < length; i++) {
            long thisPart = i < thisParts.length ? number(thisParts[i]) : 0;
            long otherPart = i < otherParts.length ? number(otherParts[i]) : 0;
            if (thisPart < otherPart) {
                return -1;
            }
            if (thisPart > otherPart) {
                return 1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        // Every non-digit is removed, so "2rc1" reads as 21; a part with more digits than a long
        // holds makes parseLong throw NumberFormatException.
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
