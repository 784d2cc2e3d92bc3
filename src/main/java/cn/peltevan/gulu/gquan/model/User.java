/*
 * Holds a forum user as Gson reads it, and also serves as the body of a nickname change. It is
 * Serializable so it can travel inside a Comment, a Topic or a UserFull. Each enum takes the
 * reply's text by its constant name.
 */
package cn.peltevan.gulu.gquan.model;

import java.io.Serializable;
import java.util.List;

/**
 * A forum user. Every field is an object, so a User holding only a nickname is sent as
 * {"nickname":"..."} (PATCH /1.2/user).
 */
public class User implements Serializable {
    /**
     * setNickname is the only setter, so a User built on the client for an update can carry
     * nothing but the nickname.
     */
    private String userId;
    private String nickname;
    private RoleEnum role;
    private String signature;
    private Media profileAvatarImage;
    private List<BadgeBaseInfo> badges;
    private GenderEnum gender;
    private VerifiedEnum verified;
    private FollowedEnum followed;

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public RoleEnum getRole() {
        return role;
    }

    public String getSignature() {
        return signature;
    }

    public Media getProfileAvatarImage() {
        return profileAvatarImage;
    }

    public List<BadgeBaseInfo> getBadges() {
        return badges;
    }

    public GenderEnum getGender() {
        return gender;
    }

    public VerifiedEnum getVerified() {
        return verified;
    }

    public FollowedEnum getFollowed() {
        return followed;
    }

    /**
     * Gson matches each role by its exact lower-case name, so a role outside these four reads as
     * null.
     */
    public enum RoleEnum {
        registered,
        member,
        staff,
        superuser
    }

    public enum GenderEnum {
        male,
        female
    }

    public enum VerifiedEnum {
        yes,
        no
    }

    public enum FollowedEnum {
        yes,
        no
    }
}
