// Stand-in for the GroMore / Pangle ad SDK, which no package registry serves: mediation part of
// the SDK configuration. The stand-in network needs none of it.
package com.bytedance.sdk.openadsdk.mediation.init;

public final class MediationConfig {

    private MediationConfig() {
    }

    public static final class Builder {

        public Builder setMediationConfigUserInfoForSegment(MediationConfigUserInfoForSegment userInfo) {
            return this;
        }

        public MediationConfig build() {
            return new MediationConfig();
        }
    }
}
