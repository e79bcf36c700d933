// Stand-in for the GroMore / Pangle ad SDK, which no package registry serves: a splash load or
// render error. The stand-in network always fills, so it never reports one.
package com.bytedance.sdk.openadsdk;

public interface CSJAdError {

    int getCode();

    String getMsg();
}
