/*
 * Pairs the users who checked in with the users who signed up; getters and setters pass the same
 * list references in and out, not copies.
 */
package net.calralix.wisdomcampus.model.community;

import java.util.List;

import net.calralix.wisdomcampus.model.SchoolBaseUser;

public class SocietyMemberAndSigner {

    // 签到用户集合
    List<SchoolBaseUser> checkIn;

    // 报名用户集合
    List<SchoolBaseUser> signUp;

    public List<SchoolBaseUser> getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(List<SchoolBaseUser> checkIn) {
        this.checkIn = checkIn;
    }

    public List<SchoolBaseUser> getSignUp() {
        return signUp;
    }

    public void setSignUp(List<SchoolBaseUser> signUp) {
        this.signUp = signUp;
    }
}
