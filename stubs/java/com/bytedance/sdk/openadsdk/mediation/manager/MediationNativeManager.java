// Stand-in for the GroMore / Pangle ad SDK, which no package registry serves: the mediation
// manager of a feed ad, which also tells whether the ad is rendered by the SDK (express).
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationNativeManager extends MediationBaseManager {

    boolean isExpress();
}
