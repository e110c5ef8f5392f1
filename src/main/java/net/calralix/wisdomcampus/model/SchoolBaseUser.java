/*
 * Read-only server-side user record: apart from id, every field has only a getter. It is filled as
 * a whole from server data. Callers then read the plain fields and the numbered udf slots to build
 * other models.
 */
package net.calralix.wisdomcampus.model;

import java.io.Serializable;

/**
 * 服务端用户实体。udf 字段按 ConverntUtils 的用法保存：udf1 签名，udf2 院系id，udf3 院系名称，udf4 学校id，
 * udf5 学校名称，udf6 专业id，udf8 班级id，udf9 班级名称，udf10 入学年份。
 */
public class SchoolBaseUser implements Serializable {

    /**
     * SocietyActivity.addUser holds this type, so it must stay Serializable for SocietyActivity to
     * serialize. Changing this id breaks reading objects stored under the old value.
     */
    private static final long serialVersionUID = 3662149714416184L;

    private String id;
    private String name;
    private String nameAlias;
    private int type;
    private String headImgs;
    private String pass;
    private int sex;
    private String registerTel;
    /**
     * The getter is getIDNo with the same capitals. Renaming either side changes the property name
     * seen by bean-style tools.
     */
    private String IDNo;
    private String no;
    private String birthDate;
    private String email;
    private String homeTown;
    private String livingPlace;
    private String addTime;
    private int realNameStatus;
    /**
     * The udf slots are all Strings, including those that carry ids, so any numeric use needs
     * parsing by the caller.
     */
    private String udf1;
    private String udf2;
    private String udf3;
    private String udf4;
    private String udf5;
    private String udf6;
    private String udf8;
    private String udf9;
    private String udf10;

    public String getId() {
        return id;
    }

    /**
     * id is the only field with a setter. All others are private with no setter, so only
     * reflection-based filling such as deserialization can set them.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getNameAlias() {
        return nameAlias;
    }

    public int getType() {
        return type;
    }

    public String getHeadImgs() {
        return headImgs;
    }

    public String getPass() {
        return pass;
    }

    /**
     * sex is a primitive int and defaults to 0 when absent. User keeps sex as a nullable Integer
     * instead.
     */
    public int getSex() {
        return sex;
    }

    public String getRegisterTel() {
        return registerTel;
    }

    public String getIDNo() {
        return IDNo;
    }

    public String getNo() {
        return no;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getEmail() {
        return email;
    }

    public String getHomeTown() {
        return homeTown;
    }

    public String getLivingPlace() {
        return livingPlace;
    }

    public String getAddTime() {
        return addTime;
    }

    public int getRealNameStatus() {
        return realNameStatus;
    }

    public String getUdf1() {
        return udf1;
    }

    public String getUdf2() {
        return udf2;
    }

    public String getUdf3() {
        return udf3;
    }

    public String getUdf4() {
        return udf4;
    }

    public String getUdf5() {
        return udf5;
    }

    public String getUdf6() {
        return udf6;
    }

    public String getUdf8() {
        return udf8;
    }

    public String getUdf9() {
        return udf9;
    }

    public String getUdf10() {
        return udf10;
    }
}
