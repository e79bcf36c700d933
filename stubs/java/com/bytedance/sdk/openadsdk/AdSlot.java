// Stand-in for the GroMore / Pangle ad SDK, which no package registry serves: one ad request.
// Kept are only the values the stand-in ads report back: the express size (render callbacks)
// and the mediation slot (reward name and amount).
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public final class AdSlot {

    final float expressWidthDp;
    final float expressHeightDp;
    final MediationAdSlot mediationAdSlot;

    private AdSlot(Builder builder) {
        this.expressWidthDp = builder.expressWidthDp;
        this.expressHeightDp = builder.expressHeightDp;
        this.mediationAdSlot = builder.mediationAdSlot;
    }

    public static final class Builder {
        private float expressWidthDp;
        private float expressHeightDp;
        private MediationAdSlot mediationAdSlot;

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setImageAcceptedSize(int widthPx, int heightPx) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            this.expressWidthDp = widthDp;
            this.expressHeightDp = heightDp;
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setMediationAdSlot(MediationAdSlot slot) {
            this.mediationAdSlot = slot;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
