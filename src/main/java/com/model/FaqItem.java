package com.model;

/**
 * A question with its answer, shown collapsed until chosen.
 */
public class FaqItem {
    private String question;
    private String answer;
    private boolean expanded;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
