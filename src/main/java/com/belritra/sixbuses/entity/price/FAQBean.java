package com.belritra.sixbuses.entity.price;

/**
 * One FAQ entry of the price page: question, answer, the links in the answer and whether it is
 * unfolded.
 */
public class FAQBean {

    private String title;
    private String content;
    private ClickableBean[] clickableStr;
    private boolean selected;

    public FAQBean(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public ClickableBean[] getClickableStr() {
        return clickableStr;
    }

    public void setClickableStr(ClickableBean[] clickableStr) {
        this.clickableStr = clickableStr;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
