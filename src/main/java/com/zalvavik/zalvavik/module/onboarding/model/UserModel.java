/*
 * Gson maps JSON keys to these field names verbatim, hence profile_pic and subscription_plan. The
 * boxed Integer lets a missing plan stay null instead of 0.
 */
package com.zalvavik.zalvavik.module.onboarding.model;

/** A signed-in user as the server answers it. */
public class UserModel {
    private String id;
    private String name;
    private String email;
    private String token;
    private String website;
    private String profile_pic;
    private Integer subscription_plan;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getEmail() { return email; }
    public String getToken() { return token; }
    public String getWebsite() { return website; }
    public String getProfile_pic() { return profile_pic; }
    public Integer getSubscription_plan() { return subscription_plan; }
}
