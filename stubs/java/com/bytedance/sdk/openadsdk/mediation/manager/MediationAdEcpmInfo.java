// Stand-in for the GroMore / Pangle ad SDK, which no package registry serves: which ad network
// filled (or bid for) an ad, as GroMoreAds logs it.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationAdEcpmInfo {

    String getSdkName();

    String getCustomSdkName();

    String getSlotId();

    String getEcpm();

    String getRitType();
}
