/*
 * Carries a status code, STATUS_SUCCESS (1) or STATUS_FAIL (0), together with a Note. Both are set
 * once in the constructor and have no setters; the constructor does not check that the status is
 * one of the two constants.
 */
package net.calralix.wisdomcampus.note;

public class NoteEvent {
    public static final int STATUS_SUCCESS = 1;//成功
    public static final int STATUS_FAIL = 0;//失败

    private int status;
    private Note note;
    public NoteEvent(int status,Note note){
        this.status = status;
        this.note = note;
    }

    public int getStatus() {
        return status;
    }

    public Note getNote() {
        return note;
    }
}
