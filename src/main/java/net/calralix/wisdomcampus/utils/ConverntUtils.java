/*
 * Converts server-side model objects into the app's own models: users, notifications and their
 * types, communities and societies, circles and groups with their posts, activities and comments,
 * and a shop SKU into a cart entry. Each method fills a newly built object. Nested authors,
 * communities and groups are converted by calling the other methods here, so one converted comment
 * can build several User and Community objects. Backslashes in picture paths become forward
 * slashes, and ';'-joined picture lists become string lists. Some methods parse "yyyy-MM-dd
 * HH:mm:ss" add times to epoch milliseconds, while others copy the text as is.
 */
package net.calralix.wisdomcampus.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import net.calralix.wisdomcampus.model.Notification;
import net.calralix.wisdomcampus.model.NotificationType;
import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.Community;
import net.calralix.wisdomcampus.model.community.CommunityActivity;
import net.calralix.wisdomcampus.model.community.CommunityActivityComment;
import net.calralix.wisdomcampus.model.community.CommunityDynamic;
import net.calralix.wisdomcampus.model.community.CommunityDynamicComment;
import net.calralix.wisdomcampus.model.community.CommunityServer;
import net.calralix.wisdomcampus.model.community.Society;
import net.calralix.wisdomcampus.model.community.SocietyActivity;
import net.calralix.wisdomcampus.model.community.SocietyActivityComment;
import net.calralix.wisdomcampus.model.community.SocietyDynamic;
import net.calralix.wisdomcampus.model.community.SocietyDynamicComment;
import net.calralix.wisdomcampus.model.group.Circle;
import net.calralix.wisdomcampus.model.group.CircleActivity;
import net.calralix.wisdomcampus.model.group.CircleDynamic;
import net.calralix.wisdomcampus.model.group.CircleDynamicComment;
import net.calralix.wisdomcampus.model.group.Group;
import net.calralix.wisdomcampus.model.group.GroupActivityModel;
import net.calralix.wisdomcampus.model.group.GroupDynamic;
import net.calralix.wisdomcampus.model.group.GroupDynamicComment;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.model.translate.NotiTypeServer;
import net.calralix.wisdomcampus.model.translate.NotificationServer;

public class ConverntUtils {
    /**
     * 转换User类的消息
     *
     * @param user
     * @return
     */
    public static User converntUser(SchoolBaseUser user, int host) {
        // Builds the app User from a server user. host is copied as given, and every call inside
        // this class passes 4. The udf fields of the server object supply school, department,
        // class and year data and their ids, as mapped below.
        User myUser = new User();
        myUser.setServiceId(user.getId());

        String userName = user.getName();
        // A null or empty name falls back to a fixed placeholder, so the display name is never
        // empty.
        if (StringUtils.isNullOrEmpty(userName)) userName = "匿名用户";
        String name_alias = user.getNameAlias();

        myUser.setUserType(user.getType());
        myUser.setName(userName);
        myUser.setAlias(name_alias);
        myUser.setPinyin("");
        String url = "";
        if (!StringUtils.isNullOrEmpty(user.getHeadImgs())) {
            // The regex "\\\\" matches a single backslash, so "img\\a.png" becomes "img/a.png".
            url = user.getHeadImgs().replaceAll("\\\\", "/");
        }
        // Any path not starting with "http" is replaced by the default avatar. For example,
        // "upload\\a.png" becomes "upload/a.png" and is then replaced, while "https" links are
        // kept.
        if (StringUtils.isNullOrEmpty(url) || !url.startsWith("http")) {//若无头像，返回默认头像
            url = "http://203.0.113.10/resources/my/avatar.png";
        }
        myUser.setPortrait(url);
        myUser.setPwd(user.getPass());
        // Any sex value other than 112 is stored as 113, so the result is always one of the two.
        myUser.setSex(user.getSex() == 112 ? 112 : 113);
        myUser.setMobile(user.getRegisterTel());
        myUser.setIdNo(user.getIDNo());
        myUser.setStudentNo(user.getNo());
        myUser.setSchoolName(user.getUdf5());
        myUser.setDepartmentName(user.getUdf3());
        myUser.setClassName(user.getUdf9());
        myUser.setBirthday(user.getBirthDate());
        myUser.setEmail(user.getEmail());
        myUser.setHobby("");
        myUser.setSchoolYear(user.getUdf10());
        myUser.setSignature(user.getUdf1());
        myUser.setHometown(user.getHomeTown());
        myUser.setArea(user.getLivingPlace());
        myUser.setHost(host);
        // Creation time stays 0 when the add time is missing or DateUtils cannot turn it into a
        // Date.
        long time = 0;
        if (!StringUtils.isNullOrEmpty(user.getAddTime())) {
            Date date = DateUtils.stringtoDate(user.getAddTime(), "yyyy-MM-dd HH:mm:ss");
            if (date != null) {
                time = date.getTime();
            }
        }
        myUser.setCreateTime(time);
        myUser.setSchoolId(user.getUdf4());
        myUser.setDepId(user.getUdf2());
        myUser.setProId(user.getUdf6());
        myUser.setClaId(user.getUdf8());
        myUser.setRealNameStatus(user.getRealNameStatus());
        return myUser;
    }


    /**
     * 转换NotificationType的消息
     *
     * @return
     */
    public static NotificationType converntNotiType(NotiTypeServer type) {
        NotificationType noti = new NotificationType();
        noti.setServerId(type.getId());
        noti.setDescription(type.getDescription());
        noti.setIcon(type.getIcon());
        noti.setName(type.getName());
        // Creation time is the device's current time at the moment of conversion, not a time sent
        // by the server.
        noti.setCreateTime(new Date().getTime());
        return noti;
    }

    /**
     * 转换Notification的消息
     *
     * @param notice
     * @return
     */
    public static Notification converntNotification(NotificationServer notice) {
        Notification msg = new Notification();
        msg.setTypeId(notice.getTypeId());
        msg.setServerId(notice.getId());
        msg.setTitle(notice.getTitle());
        msg.setSummary(notice.getSummary());
        msg.setContent(notice.getContent());
        // Every converted notification starts with read status 0, whatever the server object
        // holds.
        msg.setReadStatus(0);
        // Parses the server add time with the same pattern used in converntUser and stores its
        // epoch milliseconds.
        msg.setCreateTime(DateUtils.stringtoDate(notice.getAddTime(), "yyyy-MM-dd HH:mm:ss").getTime());
        return msg;
    }

    /**
     * Maps a society dynamic comment. The society id goes into the activity id field, and the add
     * time is copied as text rather than parsed.
     */
    public static CommunityDynamicComment converntCommunityDynamicComment(SocietyDynamicComment comment) {
        CommunityDynamicComment dynamicComment = new CommunityDynamicComment();
        dynamicComment.setId(comment.getId());
        dynamicComment.setActivityId(comment.getSocietyId());
        dynamicComment.setContent(comment.getContent());
        dynamicComment.setUser(converntUser(comment.getAddUser(), 4));
        dynamicComment.setTime(comment.getAddTime());
        return dynamicComment;
    }

    /**
     * The numeric server type becomes text by concatenating it with an empty string; for example,
     * 2 becomes "2".
     */
    public static Community converntCommunity(CommunityServer server) {
        Community community = new Community();
        community.setId(server.getId());
        community.setCode(server.getCode());
        community.setPortrait(server.getLogo());
        community.setName(server.getName());
        community.setDesc(server.getDescription());
        community.setType(server.getType() + "");
        community.setAffiliation(server.getBelongApartment());

        return community;
    }

    /**
     * Backslashes in the logo path become slashes. The group type is the description of the
     * circle's type object, not an id.
     */
    public static Group converntGroup(Circle circle) {
        Group group = new Group();
        group.setId(circle.getId());
        group.setDesc(circle.getDescription());
        group.setIcon(circle.getLogoPath().replaceAll("\\\\", "/"));
        group.setName(circle.getName());
        group.setType(circle.getType().getDescription());
        group.setStatus(circle.getStatus());
        group.setApplyUser(circle.getapplyUser());
        return group;
    }

    /**
     * isShowGroup is copied so the caller decides whether the group is displayed. The type is
     * always 3 for sessions built here.
     */
    public static GroupDynamic converntGroupDynamic(CircleDynamic dynamic, boolean isShowGroup) {
        GroupDynamic session = new GroupDynamic();
        session.setShowGroup(isShowGroup);
        session.setTime(DateUtils.stringtoDate(dynamic.getAddTime(), "yyyy-MM-dd HH:mm:ss").getTime());
        session.setType(3);
        session.setContent(dynamic.getContent());
        session.setCommentCount(dynamic.getCommentNum());
        session.setId(dynamic.getId());
        session.setLikeCount(dynamic.getLikeNum());
        session.setUser(converntUser(dynamic.getAddUser(), 4));
        ArrayList<String> stringList = new ArrayList<>();
        // Paths are split on ';', and Java's split drops trailing empty parts, so
        // "a\\1.jpg;b.jpg;" yields ["a/1.jpg", "b.jpg"]. An empty string skips the split and
        // leaves the list empty.
        if (dynamic.getPicPaths().length() > 0) {
            String[] arrStr = dynamic.getPicPaths().split(";");
            for (String picPaths : arrStr) {
                String pics = picPaths.replaceAll("\\\\", "/");
                stringList.add(pics);
            }
        }
        session.setImgs(stringList);
        // The owning circle is converted in full through converntGroup.
        session.setGroup(converntGroup(dynamic.getCircleId()));

        session.setLikeUser(dynamic.getLikeUser());
        return session;
    }

    public static GroupDynamicComment converntGroupDynamicComment(CircleDynamicComment comment) {
        GroupDynamicComment groupDynamicComment = new GroupDynamicComment();
        groupDynamicComment.setId(comment.getId());
        groupDynamicComment.setDynamicId(comment.getCircleDynamicId());
        groupDynamicComment.setUser(converntUser(comment.getAddUser(), 4));
        groupDynamicComment.setContent(comment.getContent());
        // The add time is parsed to epoch milliseconds here, while the community comment
        // conversions keep it as text.
        groupDynamicComment.setTime(DateUtils.stringtoDate(comment.getAddTime(), "yyyy-MM-dd HH:mm:ss").getTime());
        ArrayList<String> stringList = new ArrayList<>();
        if (comment.getPicPaths().length() > 0) {
            String[] arrStr = comment.getPicPaths().split(";");
            for (String picPaths : arrStr) {
                String pics = picPaths.replaceAll("\\\\", "/");
                stringList.add(pics);
            }
        }
        groupDynamicComment.setImgs(stringList);
        return groupDynamicComment;
    }

    public static GroupActivityModel converntGroupActivityModel(CircleActivity activity) {
        GroupActivityModel model = new GroupActivityModel();
        model.setId(activity.getId());
        model.setUser(converntUser(activity.getAddUser(), 4));
        ArrayList<String> stringList = new ArrayList<>();
        if (activity.getPicPaths().length() > 0) {
            String[] arrStr = activity.getPicPaths().split(";");
            for (String picPaths : arrStr) {
                String pics = picPaths.replaceAll("\\\\", "/");
                stringList.add(pics);
            }
        }
        model.setImgs(stringList);
        model.setContent(activity.getContent());
        model.setTitle(activity.getTitle());
        model.setLikeNum(activity.getLikeNum());
        model.setForwardNum(activity.getForwardNum());
        model.setFee(activity.getFee());
        model.setAddress(activity.getAddress());

        // Only the nested circle's id is kept, not a converted Group.
        model.setGroupId(activity.getCircleId().getId());
        model.setStatus(activity.getStatus());
        model.setStartTime(activity.getStartTime());
        model.setLikeUser(activity.getLikeUser());

        return model;
    }

    /**
     * Overload for a society record. The code is the id as text, so id 12 gives "12", and the type
     * is left empty.
     */
    public static Community converntCommunity(Society society) {
        Community community = new Community();
        community.setId(society.getId());
        community.setCode(society.getId() + "");
        community.setPortrait(society.getLogo());
        community.setName(society.getName());
        community.setSchool(society.getSchoolId());
        community.setDesc(society.getDescription());
        community.setType("");
        community.setAffiliation(society.getDepartmentId());
        return community;
    }

    public static CommunityDynamic converntCommunityDynamic(SocietyDynamic server) {
        CommunityDynamic session = new CommunityDynamic();
        session.setUser(converntUser(server.getAddUser(), 4));
        session.setId((int) server.getId());
        // The owning society is converted through the Society overload of converntCommunity.
        session.setCommunity(converntCommunity(server.getSocietyId()));
        session.setTheme(server.getTitle());
        session.setTime(server.getAddTime());
        session.setContent(server.getContent());
        session.setLikeCount(server.getLikeNum());
        session.setCommentCount(server.getCommentNum());
        ArrayList<String> stringList = new ArrayList<>();
        if (server.getPicPaths().length() > 0) {
            String[] arrStr = server.getPicPaths().split(";");
            for (String picPaths : arrStr) {
                String pics = picPaths.replaceAll("\\\\", "/");
                stringList.add(pics);
            }
        }
        session.setImgUrls(stringList);
        session.setLikeUser(server.getLikeUser());
        return session;
    }

    public static CommunityActivity converntCommunityActivity(SocietyActivity server) {
        CommunityActivity msg = new CommunityActivity();
        msg.setId(server.getId());
        msg.setCommunity(converntCommunity(server.getSocietyId()));
        msg.setTitle(server.getTitle());
        msg.setContent(server.getContent());
        ArrayList<String> stringList = new ArrayList<>();
        if (server.getPicPaths().length() > 0) {
            String[] arrStr = server.getPicPaths().split(";");
            for (String picPaths : arrStr) {
                String pics = picPaths.replaceAll("\\\\", "/");
                stringList.add(pics);
            }
        } else {
            // Unlike the other converters, an empty picture list here yields a single empty
            // string, so the list always has at least one entry.
            stringList.add("");
        }
        msg.setImgs(stringList);
        msg.setUser(converntUser(server.getAddUser(), 4));
        // The activity time is stored as epoch milliseconds. Its start time, on the next lines, is
        // copied unchanged.
        msg.setTime(DateUtils.stringtoDate(server.getAddTime(), "yyyy-MM-dd HH:mm:ss").getTime());
        msg.setStatus(server.getStatus());
        msg.setStart_time(server.getStartTime());
        msg.setFee(server.getFee());
        msg.setAddress(server.getAddress());
        msg.setCommentNum(server.getCommentNum());

        msg.setLikeUser(server.getLikeUser());
        msg.setType(server.getType());
        msg.setQrCode(server.getQrCode());
        msg.setQrCodePass(server.getQrCodePass());
        msg.setScore(server.getScore());
        msg.setCheckInActive(server.getCheckInActive());
        return msg;
    }

    public static CommunityActivityComment converntCommunityActivityComment(SocietyActivityComment comment) {
        CommunityActivityComment activityComment = new CommunityActivityComment();
        activityComment.setId(comment.getId());
        activityComment.setContent(comment.getContent());
        activityComment.setTime(comment.getAddTime());
        activityComment.setUser(converntUser(comment.getAddUser(), 4));
        // Both the society and the whole activity are converted. The activity conversion converts
        // its own society and author again, so one comment builds two Community and two User
        // objects.
        activityComment.setCommunity(converntCommunity(comment.getSocietyId()));
        activityComment.setCommunityActivity(converntCommunityActivity(comment.getSocietyActivityId()));
        ArrayList<String> stringList = new ArrayList<>();
        if (comment.getPicPaths().length() > 0) {
            String[] arrStr = comment.getPicPaths().split(";");
            for (String picPaths : arrStr) {
                String pics = picPaths.replaceAll("\\\\", "/");
                stringList.add(pics);
            }
        }
        activityComment.setPicPaths(stringList);
        return activityComment;
    }


    /**
     * 将 商品OmsSku 转换为 购物车商品BuyerCartSku
     *
     * @param sku                   拟加入购物车的商品
     * @param lowestCarriagePrice   小于此金额需要支付运费
     * @return
     */
    public static BuyerCartSku convertBuyerCartSku(OmsSku sku, BigDecimal lowestCarriagePrice) {
        BuyerCartSku buyerCartSku = new BuyerCartSku();
        User user= LoginCheck.getLoginedUser();
        // Without a logged-in user, the cart entry gets an empty user id rather than null.
        if (user!=null) buyerCartSku.setUserId(user.getServiceId()); else buyerCartSku.setUserId("");  //用户
        // The SKU's shop object supplies the id, name, logo, business switch and address parts
        // below, so it must be present.
        buyerCartSku.setShopId(sku.getShopId().getId());    //所属商铺ID
        buyerCartSku.setShopName(sku.getShopId().getName());    //所属商铺名称
        buyerCartSku.setShopLogo(sku.getShopId().getLogo());    //所属商铺logo
        buyerCartSku.setSku(sku.getSku());    //SKU
        buyerCartSku.setSkuName(sku.getName());   //SKU名称
        // Only the first picture is kept. With a null or empty picture list, the path is left
        // unset.
        if (sku.getPicList()!=null&&sku.getPicList().size()>0)
            buyerCartSku.setSkuPicPaths(sku.getPicList().get(0));   //SKU商品首张图片路径
        buyerCartSku.setLabels(sku.getLabels());    //标签
        buyerCartSku.setSaleUnitPrice(String.valueOf(sku.getSaleUnitPrice()));  //售价
        buyerCartSku.setShopInfo("");   //SKU商品详情
        buyerCartSku.setType(sku.getType());    //SKU商品分类
        buyerCartSku.setCount(sku.getSelectCount());  //数量
        buyerCartSku.setSum(sku.getTotal());    //本商品总计金额
        buyerCartSku.setBusinessSwitch(sku.getShopId().getBusinessSwitch());    //商铺营业状态
        // String.valueOf gives the BigDecimal's toString form, so 20.00 stays "20.00". A null
        // argument gives the text "null".
        buyerCartSku.setCarriageLowestPrice(String.valueOf(lowestCarriagePrice));   //小于此金额需要支付运费
        // The four address parts are joined with no separator. For example, province A, city B,
        // county C and address D give "ABCD", and a null part appears as "null".
        buyerCartSku.setShopAddress(String.format("%s%s%s%s", sku.getShopId().getProvince(), sku.getShopId().getCity(),sku.getShopId().getCounty(),sku.getShopId().getAddress()));     //商铺地址
        return buyerCartSku;
    }

}
