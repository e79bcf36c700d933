// Stand-in for the GroMore / Pangle ad SDK, which no package registry serves: one step of the
// mediation waterfall, as GroMoreAds logs it.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationAdLoadInfo {

    String getAdnName();

    int getErrCode();

    String getErrMsg();
}
