/*
 * Holds one paragraph of text, set once by the constructor.
 */
package com.dorsavia.eventcast.view_model.basic;

public class ParagraphVM {
    public String paragraph;

    public ParagraphVM(String inParagraph) {
        paragraph = inParagraph;
    }
}
