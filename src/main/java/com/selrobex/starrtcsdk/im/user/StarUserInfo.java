/*
 * Holds a user's id, partner id and token strings.
 */
package com.selrobex.starrtcsdk.im.user;

public class StarUserInfo {
    public String id;
    public String partnerId;
    public String token;

}
