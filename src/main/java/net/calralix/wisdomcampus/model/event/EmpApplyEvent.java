/*
 * Has no fields, so an instance carries no data beyond its type.
 */
package net.calralix.wisdomcampus.model.event;

/**
 * 申请完成通知
 */

public class EmpApplyEvent {

    public EmpApplyEvent() {

    }
}
