package com.dorsavia.eventcast.helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UtilityHelperMethods {

    /**
     * True when both lists hold the same strings, in any order (Firebase gives no fixed order for ids).
     */
    public static boolean equalStringLists(List<String> one, List<String> two) {
        if (one == null || two == null) {
            return one == two;
        }
        if (one.size() != two.size()) {
            return false;
        }
        ArrayList<String> sortedOne = new ArrayList<String>(one);
        ArrayList<String> sortedTwo = new ArrayList<String>(two);
        Collections.sort(sortedOne);
        Collections.sort(sortedTwo);
        return sortedOne.equals(sortedTwo);
    }
}
