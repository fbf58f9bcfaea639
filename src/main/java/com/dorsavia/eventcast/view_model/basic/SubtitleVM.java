/*
 * Holds one subtitle string, set once by the constructor.
 */
package com.dorsavia.eventcast.view_model.basic;

public class SubtitleVM {
    public String subtitle;

    public SubtitleVM(String inSubtitle) {
        subtitle = inSubtitle;
    }
}
