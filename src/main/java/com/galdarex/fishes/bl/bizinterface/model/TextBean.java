/*
 * List item with id, title, image resource id, optional url or text, and a selected flag; seven
 * constructors fill different subsets, leaving the rest at defaults.
 */
package com.galdarex.fishes.bl.bizinterface.model;

public class TextBean {
    public int id;
    public boolean selected = false;
    public String title;
    //没有封装的图片
    public int imgId;
    //已经封装好的图片
    public TextBean mTextBean;
    //只有imageUrl的文本
    public String imageUrl;
    //内容文本
    public String text;

    public TextBean(int id, String title, int imgId) {
        this.id = id;
        this.title = title;
        this.imgId = imgId;
    }

    /**
     * Takes imgId before id, the reverse of the other int constructors; swapping the arguments
     * still compiles.
     */
    public TextBean(int imgId, int id) {
        this.imgId = imgId;
        this.id = id;
    }

    /**
     * Leaves id and imgId at 0, which looks the same as a real value of 0.
     */
    public TextBean(String title, String imageUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public TextBean(int id, String title, String text, int imgId) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.imgId = imgId;
    }

    /**
     * Sets the same fields as the four-argument constructor above with the strings first; the two
     * differ only in parameter order.
     */
    public TextBean(String title, String text, int id, int imgId) {
        this.text = text;
        this.title = title;
        this.id = id;
        this.imgId = imgId;
    }

    /**
     * Only constructor that sets selected; the others leave it false.
     */
    public TextBean(int id, String title, int imgId, boolean selected, TextBean mTextBean) {
        this.id = id;
        this.title = title;
        this.imgId = imgId;
        this.selected = selected;
        this.mTextBean = mTextBean;
    }

    public TextBean(int id, String title, int imgId, TextBean mTextBean) {
        this.id = id;
        this.title = title;
        this.imgId = imgId;
        this.mTextBean = mTextBean;
    }
}
