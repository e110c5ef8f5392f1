package net.calralix.wisdomcampus.model;

/**
 * 用户分页结果（关注列表）
 */
public class SchoolBaseUserServer extends ReturnPageModel<SchoolBaseUser> {
}
