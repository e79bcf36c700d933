/*
 * Shows a member paywall screen. It inflates its view binding, loads a center-cropped hero image
 * and wires three click targets. Back and the ad entry only close the screen. The primary button
 * opens VipActivity and then finishes, so pressing back on the member page skips the paywall.
 */
package com.minolia.mqd.ui.vip;

import android.content.Intent;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.minolia.mqd.databinding.ActivityVipPaywallBinding;
import com.minolia.mqd.ui.base.BaseActivity;

/**
 * 会员付费墙。
 *
 * <ul>
 *   <li>返回与广告入口直接关闭页面。</li>
 *   <li>主按钮跳转到会员页并关闭当前页。</li>
 * </ul>
 */
public class VipPaywallActivity extends BaseActivity {

    private ActivityVipPaywallBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityVipPaywallBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Glide.with(this)
                .load("https://picsum.photos/seed/vip_paywall/1080/800")
                .centerCrop()
                .into(binding.vipPaywallHero);

        binding.vipPaywallBack.setOnClickListener(v -> finish());
        binding.vipPaywallPrimary.setOnClickListener(v -> {
            startActivity(new Intent(this, VipActivity.class));
            finish();
        });
        binding.vipPaywallAd.setOnClickListener(v -> finish());
    }
}
