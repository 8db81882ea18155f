package com.garrimex.meitian.magnifierlib.model;

/**
 * One magnifier tool in the list; type selects the tool ("real", "picture", "flashlight", "screen").
 */
public class MaMTLoupeModel {
    private final String type;
    private final String title;
    private final String content;

    public MaMTLoupeModel(String type, String title, String content) {
        this.type = type;
        this.title = title;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
