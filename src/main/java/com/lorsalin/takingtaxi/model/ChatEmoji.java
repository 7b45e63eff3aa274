package com.lorsalin.takingtaxi.model;

/**
 * One emoji of the face panel: the drawable that shows it and the text it stands for in a message.
 */
public class ChatEmoji {
    /** drawable resource id */
    private int id;
    /** the text of the emoji in a message, e.g. "[微笑]" */
    private String character;
    /** the drawable's file name */
    private String faceName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getFaceName() {
        return faceName;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }
}
