/*
 * Lets a dialog read, set and report back a comment's text and picture.
 */
package net.calralix.wisdomcampus.discover.listener;

public interface DialogFragmentDataCallback {
    String getCommentText();
    String getCommentPic();
    void setCommentText(String comment,String pic);
    void commentResult(String text, String picture);
}
