package cn.peltevan.yesdk.controllers.entity;

/**
 * The game role that YeSDK keeps for channel plugins; the game and the plugins give it its
 * content.
 */
public class RoleInfo {
}
