/*
 * Carries one text value and the code saying which form field it belongs to; both are fixed at
 * construction.
 */
package net.calralix.wisdomcampus.model.event;

/**
 * 发布时填写的一段文字。type：1 服务描述，2 注意事项，3 服务地址，4 求助描述，5 求助地址
 */
public class SkillAddTextEvent {

    private int type;
    private String text;

    public SkillAddTextEvent(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
