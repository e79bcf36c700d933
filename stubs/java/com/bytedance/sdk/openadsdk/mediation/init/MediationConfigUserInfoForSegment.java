// Stand-in for the GroMore / Pangle ad SDK, which no package registry serves: user traits for
// mediation traffic segments (channel, user id), kept so they can be read back.
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationConfigUserInfoForSegment {

    private String channel;
    private String userId;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChannel() {
        return channel;
    }

    public String getUserId() {
        return userId;
    }
}
