/*
 * Shows a full-screen gate whose whole root is one tap target. A tap runs through
 * SessionHelper.runWithSession, then opens VipActivity with the "manga" source. The character
 * image follows the gender stored in AppPreferences and is set again in onResume, so a change made
 * elsewhere shows up when the user returns. onViewCreated pads the content below the status bar
 * through a window-insets listener.
 */
package com.minolia.mqd.ui.main.manga;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.minolia.mqd.R;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.FragmentGanhuoVipGateBinding;
import com.minolia.mqd.net.SessionHelper;
import com.minolia.mqd.ui.vip.VipActivity;

/**
 * 赶货频道 VIP 拦截页：点击后在会话有效时进入 VIP 页。
 */
public final class GanhuoVipGateFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // This binding stays local; onViewCreated and onResume rebind the same view with bind()
        // instead of keeping a field.
        com.minolia.mqd.databinding.FragmentGanhuoVipGateBinding vb =
                com.minolia.mqd.databinding.FragmentGanhuoVipGateBinding.inflate(inflater, container, false);
        applyCharacterArt(vb);
        View.OnClickListener primaryClick = v -> onPrimaryClick();
        vb.ganhuoGateRoot.setOnClickListener(primaryClick);
        return vb.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentGanhuoVipGateBinding vb = FragmentGanhuoVipGateBinding.bind(view);
        // Converts dp to px, e.g. 12dp at density 3 is 36px.
        final int horizontalPaddingPx = Math.round(12f * getResources().getDisplayMetrics().density);
        final int bottomPaddingPx = Math.round(20f * getResources().getDisplayMetrics().density);
        final int extraTopPaddingPx = Math.round(8f * getResources().getDisplayMetrics().density);
        // Top padding is the status-bar height plus 8dp, e.g. a 24px bar at density 3 gives 24 +
        // 24 = 48px. The sides stay at 12dp and the bottom at 20dp. The insets are returned as
        // they are, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(vb.ganhuoGateContent, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            v.setPadding(
                    horizontalPaddingPx,
                    bars.top + extraTopPaddingPx,
                    horizontalPaddingPx,
                    bottomPaddingPx);
            return insets;
        });
        // Asks for a new inset pass so the listener runs even if insets were sent before it was
        // attached.
        ViewCompat.requestApplyInsets(vb.ganhuoGateContent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // requireView() succeeds here because the view returned by onCreateView is in place by the
        // time the fragment resumes.
        FragmentGanhuoVipGateBinding vb = FragmentGanhuoVipGateBinding.bind(requireView());
        applyCharacterArt(vb);
    }

    /**
     * 性别为 2 时显示女性立绘，否则显示男性立绘。
     */
    private void applyCharacterArt(@NonNull FragmentGanhuoVipGateBinding vb) {
        // A new AppPreferences is created on each call. Any gender value other than 2 selects the
        // male art.
        AppPreferences p = new AppPreferences(requireContext());
        int gender = p.getSyncedMeGenderForMangaTab();
        vb.ganhuoGateCharacter.setImageResource(
                gender == 2 ? R.drawable.vip_gate_character_female : R.drawable.vip_gate_character_male);
    }

    private void onPrimaryClick() {
        // runWithSession takes an AppCompatActivity; under any other host activity, the tap does
        // nothing.
        if (!(requireActivity() instanceof AppCompatActivity)) {
            return;
        }
        SessionHelper.runWithSession((AppCompatActivity) requireActivity(), () ->
                startActivity(VipActivity.intent(requireContext(), "manga")));
    }
}
