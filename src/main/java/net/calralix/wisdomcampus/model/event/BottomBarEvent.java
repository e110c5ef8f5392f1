/*
 * Carries one int naming a bottom-bar variant. The constructor sets it once and it is only read
 * afterwards.
 */
package net.calralix.wisdomcampus.model.event;

public class BottomBarEvent {

    public final static int VERSION_LIFE = 1;
    public final static int VERSION_SCHOOL = 2;

    private int version;

    public BottomBarEvent(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

}
