/*
 * Holds a user's account profile as a plain serializable bean: identity and contact strings, login
 * and creation dates, int status flags for ban, VIP, expiry, super-user and fingerprint, storage
 * and picture quotas with their used amounts, points, and VIP details. Every field has a matching
 * getter and setter that store and return it unchanged, with no validation or derived values. The
 * DLUserVipType constants name three VIP types, but nothing in the class ties them to vipType.
 */
package com.drasatro.moji.model;

import java.io.Serializable;

/**
 * 用户信息实体
 */
public class User implements Serializable {

    /**1半年会员*/
    public static final int DLUserVipTypeHalfYear = 1;
    /**
     * Value 2, one of the three VIP type codes alongside 1 (half year) and 3.
     */
    public static final int DLUserVipTypeYear = 2;
    /**
     * Value 3, the last of the VIP type codes.
     */
    public static final int DLUserVipTypeForever = 3;

    /**
     * Avatar URL kept as given; no domain or path is joined to it here.
     */
    private String avatarUrl;
    private String createDate;
    private String email;
    /**
     * A string identifier with no format check.
     */
    private String guid;
    /**
     * Image domain as a separate string; this class does not combine it with any path.
     */
    private String imgDomain;
    /**
     * The address is stored as a string without parsing.
     */
    private String ip;
    /**是否临近过期*/
    private int isAboutToExpire;
    /**是否被禁用*/
    private int isBan;
    /**是否被禁止评论*/
    private int isBanComment;
    /**是否过期*/
    private int isExpire;
    /**是否超级用户*/
    private int isSuper;
    /**是否开启了指纹*/
    private int isTouchId;
    /**是否VIP*/
    private int isVip;
    /**最后登录时间*/
    private String lastLoginDate;
    /**媒体磁盘空间总数*/
    private int mediaDiskSpace;
    /**
     * The nickname is stored unchanged with no length or content checks.
     */
    private String nickname;
    /**
     * The password is held as an ordinary non-transient field, so Java serialization of a User
     * includes it along with every other field.
     */
    private String password;
    private String phone;
    /**图片总数*/
    private int pictureCount;
    /**积分*/
    private int points;
    /**隐私密码*/
    private String privacyPwd;
    /**QQ群号*/
    private String qqGroupNum;
    /**QQ登录后返回的OpenId*/
    private String qqOpenId;
    /**QQ专业版登录后返回的OpenId*/
    private String qqOpenIdPro;
    /**注册平台*/
    private int registerPlatform;
    /**性别*/
    private int sex;
    /**当前使用的媒体磁盘空间*/
    private int usedMediaDiskSpace;
    /**已使用的图片数*/
    private int usedPictureCount;
    /**
     * Video domain, stored separately from imgDomain; the two are not linked in this class.
     */
    private String videoDomain;
    /**VIP到期时间*/
    private String vipEndDate;
    /**VIP编号*/
    private int vipId;
    /**
     * VIP level has no accompanying constants and defaults to 0 when never set.
     */
    private int vipLevel;
    /**VIP类型*/
    private int vipType;
    /**VIP升级*/
    private int vipUp;
    /**微信UnionId*/
    private String wxUnionId;

    /**
     * Fixed serialVersionUID so stored User objects stay readable after compatible class changes.
     */
    private static final long serialVersionUID = -84547515166646464L;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getEmail() {
        return email;
    }

    public String getGuid() {
        return guid;
    }

    public String getImgDomain() {
        return imgDomain;
    }

    public String getIp() {
        return ip;
    }

    /**
     * The is* flags are plain ints and independent of each other; nothing keeps isExpire,
     * isAboutToExpire and isVip consistent.
     */
    public int getIsAboutToExpire() {
        return isAboutToExpire;
    }

    public int getIsBan() {
        return isBan;
    }

    public int getIsBanComment() {
        return isBanComment;
    }

    public int getIsExpire() {
        return isExpire;
    }

    public int getIsSuper() {
        return isSuper;
    }

    public int getIsTouchId() {
        return isTouchId;
    }

    /**
     * Returned as an int rather than a boolean, so callers compare it against the server's value
     * for VIP themselves.
     */
    public int getIsVip() {
        return isVip;
    }

    public String getLastLoginDate() {
        return lastLoginDate;
    }

    /**
     * Total and used media space are separate stored ints; the class computes no remaining amount
     * and does not stop the used value from exceeding the total.
     */
    public int getMediaDiskSpace() {
        return mediaDiskSpace;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The picture total is independent of usedPictureCount and not checked against it.
     */
    public int getPictureCount() {
        return pictureCount;
    }

    public int getPoints() {
        return points;
    }

    /**
     * The privacy password is a separate field from password and is returned exactly as stored.
     */
    public String getPrivacyPwd() {
        return privacyPwd;
    }

    public String getQqGroupNum() {
        return qqGroupNum;
    }

    public String getQqOpenId() {
        return qqOpenId;
    }

    public String getQqOpenIdPro() {
        return qqOpenIdPro;
    }

    public int getRegisterPlatform() {
        return registerPlatform;
    }

    public int getSex() {
        return sex;
    }

    public int getUsedMediaDiskSpace() {
        return usedMediaDiskSpace;
    }

    public int getUsedPictureCount() {
        return usedPictureCount;
    }

    public String getVideoDomain() {
        return videoDomain;
    }

    /**
     * The end date is a string and is never parsed or compared to the current time here.
     */
    public String getVipEndDate() {
        return vipEndDate;
    }

    public int getVipId() {
        return vipId;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    /**
     * Expected to hold one of the DLUserVipType codes, but any int set through setVipType is
     * returned unchanged.
     */
    public int getVipType() {
        return vipType;
    }

    public int getVipUp() {
        return vipUp;
    }

    public String getWxUnionId() {
        return wxUnionId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setImgDomain(String imgDomain) {
        this.imgDomain = imgDomain;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIsAboutToExpire(int isAboutToExpire) {
        this.isAboutToExpire = isAboutToExpire;
    }

    public void setIsBan(int isBan) {
        this.isBan = isBan;
    }

    public void setIsBanComment(int isBanComment) {
        this.isBanComment = isBanComment;
    }

    public void setIsExpire(int isExpire) {
        this.isExpire = isExpire;
    }

    public void setIsSuper(int isSuper) {
        this.isSuper = isSuper;
    }

    public void setIsTouchId(int isTouchId) {
        this.isTouchId = isTouchId;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setLastLoginDate(String lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public void setMediaDiskSpace(int mediaDiskSpace) {
        this.mediaDiskSpace = mediaDiskSpace;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPictureCount(int pictureCount) {
        this.pictureCount = pictureCount;
    }

    /**
     * Replaces the point total rather than adding to it.
     */
    public void setPoints(int points) {
        this.points = points;
    }

    public void setPrivacyPwd(String privacyPwd) {
        this.privacyPwd = privacyPwd;
    }

    public void setQqGroupNum(String qqGroupNum) {
        this.qqGroupNum = qqGroupNum;
    }

    public void setQqOpenId(String qqOpenId) {
        this.qqOpenId = qqOpenId;
    }

    public void setQqOpenIdPro(String qqOpenIdPro) {
        this.qqOpenIdPro = qqOpenIdPro;
    }

    public void setRegisterPlatform(int registerPlatform) {
        this.registerPlatform = registerPlatform;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUsedMediaDiskSpace(int usedMediaDiskSpace) {
        this.usedMediaDiskSpace = usedMediaDiskSpace;
    }

    public void setUsedPictureCount(int usedPictureCount) {
        this.usedPictureCount = usedPictureCount;
    }

    public void setVideoDomain(String videoDomain) {
        this.videoDomain = videoDomain;
    }

    public void setVipEndDate(String vipEndDate) {
        this.vipEndDate = vipEndDate;
    }

    public void setVipId(int vipId) {
        this.vipId = vipId;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * Accepts any int; there is no check that it is 1, 2 or 3.
     */
    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public void setVipUp(int vipUp) {
        this.vipUp = vipUp;
    }

    public void setWxUnionId(String wxUnionId) {
        this.wxUnionId = wxUnionId;
    }
}
