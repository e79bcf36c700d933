// Stand-in for the GroMore / Pangle ad SDK, which no package registry serves: mediation options
// of an ad request. Only the reward name and amount are kept, because the stand-in reward ad
// reports them back in onRewardVerify.
package com.bytedance.sdk.openadsdk.mediation.ad;

public final class MediationAdSlot {

    private final String rewardName;
    private final int rewardAmount;

    private MediationAdSlot(Builder builder) {
        this.rewardName = builder.rewardName;
        this.rewardAmount = builder.rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public static final class Builder {
        private String rewardName = "";
        private int rewardAmount;

        public Builder setMuted(boolean muted) {
            return this;
        }

        public Builder setVolume(float volume) {
            return this;
        }

        public Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setExtraObject(String key, Object value) {
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot(this);
        }
    }
}
