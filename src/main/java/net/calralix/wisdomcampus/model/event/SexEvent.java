/*
 * Carries one int sex code set at construction; no code values are defined here.
 */
package net.calralix.wisdomcampus.model.event;

public class SexEvent {

    public SexEvent(int sex) {
        this.sex = sex;
    }

    private int sex;

    public int getSex() {
        return sex;
    }
}
