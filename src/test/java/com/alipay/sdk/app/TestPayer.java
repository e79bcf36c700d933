package com.alipay.sdk.app;

/** Test code only: makes the Alipay stand-in's payer pay (or not). */
public final class TestPayer {
    private TestPayer() {
    }

    public static void setPays(boolean pays) {
        PayTask.payerPays = pays;
    }
}
