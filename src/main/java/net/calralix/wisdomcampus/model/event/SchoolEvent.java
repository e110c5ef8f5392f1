/*
 * Pairs a School with a type code: 0 for a school change and 1 for a refresh request. The
 * constructor stores both without checking them.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.model.School;

public class SchoolEvent {

    public final static int TYPE_CHANGE_SCHOOL = 0;
    public final static int TYPE_NEED_REFRESH = 1;

    private int type;
    private School school;

    public SchoolEvent(int type, School school) {
        this.type = type;
        this.school = school;
    }

    public int getType() {
        return type;
    }

    public School getSchool() {
        return school;
    }
}
