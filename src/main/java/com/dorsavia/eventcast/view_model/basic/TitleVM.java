/*
 * Holds one title string, set once by the constructor.
 */
package com.dorsavia.eventcast.view_model.basic;

public class TitleVM {
    public String title;

    public TitleVM(String inTitle) {
        title = inTitle;
    }
}
