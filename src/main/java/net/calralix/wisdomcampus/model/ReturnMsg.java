/*
 * Two public fields: a success flag and a text payload.
 */
package net.calralix.wisdomcampus.model;

public class ReturnMsg {
    public boolean success;
    public String data;
}
