/*
 * Pairs an OmsSku with a type code, 1 or 2, that separates the two kinds of skill entry. Both
 * values are set once in the constructor.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.model.skill.OmsSku;

public class MySkillUpdateEvent {

    public final static int TYPE_HELP = 1;
    public final static int TYPE_SERVER = 2;

    private int type;
    private OmsSku omsSku;

    public MySkillUpdateEvent(int type, OmsSku omsSku) {
        this.type = type;
        this.omsSku = omsSku;
    }

    public int getType() {
        return type;
    }

    public OmsSku getOmsSku() {
        return omsSku;
    }
}
