// Stand-in for the GroMore / Pangle ad SDK, which no package registry serves: the mediation
// manager of a loaded ad, with only the getters GroMoreAds logs from.
package com.bytedance.sdk.openadsdk.mediation.manager;

import java.util.List;

public interface MediationBaseManager {

    MediationAdEcpmInfo getShowEcpm();

    MediationAdEcpmInfo getBestEcpm();

    List<MediationAdEcpmInfo> getMultiBiddingEcpm();

    List<MediationAdEcpmInfo> getCacheList();

    List<MediationAdLoadInfo> getAdLoadInfo();

    boolean isReady();
}
