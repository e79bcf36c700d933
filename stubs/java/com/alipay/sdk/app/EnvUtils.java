// Stand-in for the Alipay (支付宝) payment SDK, which no package registry serves: environment
// switch. The stand-in talks to no Alipay environment, so the choice is not used.
package com.alipay.sdk.app;

public final class EnvUtils {

    public enum EnvEnum {
        ONLINE,
        SANDBOX,
        PRE_SANDBOX
    }

    private EnvUtils() {
    }

    public static void setEnv(EnvEnum env) {
    }
}
