/*
 * Holds one banner title string, set once by the constructor.
 */
package com.dorsavia.eventcast.view_model.basic;

public class BannerVM {
    public String title;

    public BannerVM(String inTitle) {
        title = inTitle;
    }
}
