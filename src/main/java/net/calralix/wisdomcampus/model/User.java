/*
 * Serializable user shared by chat UI code through the IUser interface and by models such as
 * Community and CommunityActivity. The host field tells the logged-in user from others. Beyond
 * plain accessors it adds getDisplayName, getAvatarFilePath and getUserId, which pick a value from
 * existing fields.
 */
package net.calralix.wisdomcampus.model;

import cn.jiguang.imui.commons.models.IUser;

import java.io.Serializable;

/**
 * 用户（本机登录用户 host=3，其它用户由服务端数据转换而来 host=4）
 */
public class User implements IUser, Serializable {

    /**
     * Community, CommunityActivity and the comment classes hold User fields, so serializing them
     * serializes Users too. A fixed id keeps stored objects readable.
     */
    private static final long serialVersionUID = -4310870921744106153L;

    //本地主键
    private Long id;

    //服务端用户id
    private String serviceId;

    //姓名
    private String name;

    //昵称
    private String alias;

    //拼音
    private String pinyin;

    //头像地址
    private String portrait;

    //密码（MD5）
    private String pwd;

    //性别：112 男，113 女
    private Integer sex;

    //手机号
    private String mobile;

    //身份证号
    private String idNo;

    //学号
    private String studentNo;

    //学校id
    private String schoolId;

    //学校名称
    private String schoolName;

    //院系id
    private String depId;

    //院系名称
    private String departmentName;

    //专业id
    private String proId;

    //班级id
    private String claId;

    //班级名称
    private String className;

    //生日
    private String birthday;

    //邮箱
    private String email;

    //爱好
    private String hobby;

    //入学年份
    private String schoolYear;

    //个性签名
    private String signature;

    //家乡
    private String hometown;

    //所在地区
    private String area;

    //用户类型
    private int userType;

    //实名认证状态：1 已认证
    private int realNameStatus;

    //用户标记：3 当前登录用户，4 其它用户，158 群主，159 管理员
    private int host;

    //创建时间
    private long createTime;

    /**
     * Parameter order mirrors field declaration order, and many neighbouring parameters are
     * Strings. A positional call that swaps two of them still compiles but stores the values in
     * the wrong fields. Keep call sites aligned when reordering.
     */
    public User(Long id, String serviceId, String name, String alias, String pinyin, String portrait, String pwd, Integer sex, String mobile, String idNo, String studentNo, String schoolId, String schoolName, String depId, String departmentName, String proId, String claId, String className, String birthday, String email, String hobby, String schoolYear, String signature, String hometown, String area, int userType, int realNameStatus, int host, long createTime) {
        this.id = id;
        this.serviceId = serviceId;
        this.name = name;
        this.alias = alias;
        this.pinyin = pinyin;
        this.portrait = portrait;
        this.pwd = pwd;
        this.sex = sex;
        this.mobile = mobile;
        this.idNo = idNo;
        this.studentNo = studentNo;
        this.schoolId = schoolId;
        this.schoolName = schoolName;
        this.depId = depId;
        this.departmentName = departmentName;
        this.proId = proId;
        this.claId = claId;
        this.className = className;
        this.birthday = birthday;
        this.email = email;
        this.hobby = hobby;
        this.schoolYear = schoolYear;
        this.signature = signature;
        this.hometown = hometown;
        this.area = area;
        this.userType = userType;
        this.realNameStatus = realNameStatus;
        this.host = host;
        this.createTime = createTime;
    }

    /**
     * Leaves every reference null, including serviceId, and userType, realNameStatus, host and
     * createTime at 0. Host 0 is neither 3 nor 4 until setHost is called.
     */
    public User() {
    }

    /**
     * Sets only alias, portrait, sex and schoolName. serviceId stays null, so getUserId returns
     * null, and getDisplayName falls back to a null name when alias is empty.
     */
    public User(String alias, String portrait, Integer sex, String schoolName) {
        this.alias = alias;
        this.portrait = portrait;
        this.sex = sex;
        this.schoolName = schoolName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * Boxed and may be null. Unboxing it into an int without a check throws NullPointerException.
     */
    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public void setStudentNo(String studentNo) {
        this.studentNo = studentNo;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getDepId() {
        return depId;
    }

    public void setDepId(String depId) {
        this.depId = depId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getClaId() {
        return claId;
    }

    public void setClaId(String claId) {
        this.claId = claId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getSchoolYear() {
        return schoolYear;
    }

    public void setSchoolYear(String schoolYear) {
        this.schoolYear = schoolYear;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getRealNameStatus() {
        return realNameStatus;
    }

    public void setRealNameStatus(int realNameStatus) {
        this.realNameStatus = realNameStatus;
    }

    public int getHost() {
        return host;
    }

    public void setHost(int host) {
        this.host = host;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * 显示名称：有昵称时用昵称，否则用姓名
     */
    public String getDisplayName() {
        // Both null and empty alias count as absent. For example, alias "" with name "Li" returns
        // "Li", while alias "Xiao" returns "Xiao". With both absent the result is null.
        if (alias != null && alias.length() > 0) {
            return alias;
        }
        return name;
    }

    /**
     * Returns portrait unchanged, so an empty or null portrait reaches the caller as is.
     */
    public String getAvatarFilePath() {
        return portrait;
    }

    /**
     * 购物车等按用户保存的数据以服务端用户id作为userId
     */
    public String getUserId() {
        // Returns the server id, not the local Long id. Per-user data keyed by it is null-keyed
        // for Users that never had serviceId set.
        return serviceId;
    }
}
