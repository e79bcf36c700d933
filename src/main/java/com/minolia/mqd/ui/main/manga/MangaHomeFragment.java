/*
 * Hosts a three-page ViewPager2 of MangaPageFragment instances with a synced TabLayout, and keeps
 * the selected page in step with a tab index stored in AppPreferences. Every page selection writes
 * the index back. onResume and a preference listener for one key read the index and move the
 * pager. After a selection the chosen tab label is enlarged and, for the first two pages, the
 * matching child page is told to refresh its scroll layout on a later main-loop pass. Once the
 * view is destroyed, posted work is either cancelled or returns early on the null binding.
 */
package com.minolia.mqd.ui.main.manga;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.minolia.mqd.R;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.FragmentMangaHomeBinding;
import com.minolia.mqd.ui.search.SearchActivity;

public class MangaHomeFragment extends Fragment {

    /**
     * Index i is tab position i and page argument i + 1, and the array length sets the page count.
     */
    private static final int[] TAB_TITLES = new int[]{R.string.tab_boys, R.string.tab_girls, R.string.tab_recent};

    private FragmentMangaHomeBinding binding;

    /**
     * Used only for preference-change posts, so onDestroyView can cancel all of them with one
     * call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final SharedPreferences.OnSharedPreferenceChangeListener mangaSubTabPrefListener =
            (sharedPreferences, key) -> {
                if (!"manga_channel_sub_tab_v2".equals(key)) {
                    return;
                }
                // Runs later rather than inline; a run still pending is cancelled in
                // onDestroyView, and the method itself returns early once the binding is gone.
                mainHandler.post(this::applyMangaSubTabFromPrefsIfNeeded);
            };

    /**
     * 翻页时保存当前子 Tab，并通知对应页面刷新布局。
     */
    private final ViewPager2.OnPageChangeCallback mangaPagerPageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // Selection callbacks can arrive while the fragment is detached; skipping the write
            // keeps requireContext from throwing.
            if (getContext() != null) {
                new AppPreferences(requireContext()).setMangaChannelTabIndex(position);
            }
            if (binding != null) {
                // Posted so the search of the child FragmentManager runs after the adapter has had
                // a chance to add the newly selected page's fragment there.
                binding.mangaPager.post(() -> notifyMangaChannelPageVisible(position));
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentMangaHomeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentStateAdapter adapter = new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Pages get a 1-based argument: position 0 becomes 1, 1 becomes 2 and 2 becomes 3,
                // which notifyMangaChannelPageVisible relies on.
                return MangaPageFragment.newInstance(position + 1);
            }

            @Override
            public int getItemCount() {
                return TAB_TITLES.length;
            }
        };
        binding.mangaPager.setAdapter(adapter);

        new TabLayoutMediator(binding.mangaTabs, binding.mangaPager, (tab, position) ->
                tab.setText(TAB_TITLES[position])
        ).attach();

        AppPreferences prefs = new AppPreferences(requireContext());
        prefs.registerOnSharedPreferenceChangeListener(mangaSubTabPrefListener);

        // Registered before the saved index is restored, so moving to a non-zero page here also
        // fires onPageSelected and saves that index again.
        binding.mangaPager.registerOnPageChangeCallback(mangaPagerPageCallback);

        int initial = prefs.getMangaChannelTabIndex();
        binding.mangaPager.setCurrentItem(initial, false);
        applyHomeTabTextScale(initial);
        // Makes sure the restored page is notified whether or not a selection callback reaches it.
        binding.mangaPager.post(() -> {
            if (binding != null) {
                notifyMangaChannelPageVisible(binding.mangaPager.getCurrentItem());
            }
        });
        // TabLayoutMediator sets plain titles, so this listener re-applies the enlarged label on
        // each selection; unselect needs no work because the selected call rewrites every tab.
        binding.mangaTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                applyHomeTabTextScale(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                applyHomeTabTextScale(tab.getPosition());
            }
        });

        binding.mangaSearch.setOnClickListener(v -> startActivity(SearchActivity.intent(requireContext(), "manga")));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, the pager is brought back in line with the stored index.
        applyMangaSubTabFromPrefsIfNeeded();
    }

    @Override
    public void onDestroyView() {
        // This clears only the handler's preference posts; runnables posted on the pager itself
        // stay queued and depend on the binding null checks.
        mainHandler.removeCallbacksAndMessages(null);
        if (getContext() != null) {
            new AppPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(mangaSubTabPrefListener);
        }
        if (binding != null) {
            binding.mangaPager.unregisterOnPageChangeCallback(mangaPagerPageCallback);
        }
        super.onDestroyView();
        // Cleared after super so that late callbacks and pager posts find no binding and return
        // early.
        binding = null;
    }

    /**
     * Moves the pager only when it differs from the stored index, but it always re-applies the tab
     * scale and schedules the page notification.
     */
    private void applyMangaSubTabFromPrefsIfNeeded() {
        if (binding == null || getContext() == null) {
            return;
        }
        AppPreferences prefs = new AppPreferences(requireContext());
        int desired = prefs.getMangaChannelTabIndex();
        if (binding.mangaPager.getCurrentItem() != desired) {
            binding.mangaPager.setCurrentItem(desired, false);
        }
        applyHomeTabTextScale(desired);
        binding.mangaPager.post(() -> notifyMangaChannelPageVisible(desired));
    }

    /**
     * 前两个 Tab（页面参数 1、2）可见时，通知对应的 MangaPageFragment 刷新滚动布局。
     */
    private void notifyMangaChannelPageVisible(int currentTabPosition) {
        if (binding == null) {
            return;
        }
        // Position 2, or any other value, has no page to refresh.
        if (currentTabPosition != 0 && currentTabPosition != 1) {
            return;
        }
        // Example: position 1 targets the fragment created with argument 2.
        int targetMangaPageArg = currentTabPosition + 1;
        FragmentManager fm = getChildFragmentManager();
        for (Fragment frag : fm.getFragments()) {
            if (!(frag instanceof MangaPageFragment)) {
                continue;
            }
            MangaPageFragment pf = (MangaPageFragment) frag;
            if (pf.getMangaPageArgIndex() == targetMangaPageArg) {
                pf.refreshChannelScrollLayout();
                break;
            }
        }
    }

    /** 放大当前选中 Tab 的字号以凸显当前。 */
    private void applyHomeTabTextScale(int selectedIndex) {
        if (binding == null || getContext() == null) {
            return;
        }
        // Each label is rebuilt from its string resource, so spans never stack. Example:
        // selectedIndex 1 gives tab 1 a 1.14x span and tabs 0 and 2 a 1x span, and an index
        // outside 0..2 leaves every tab at 1x.
        for (int i = 0; i < TAB_TITLES.length; i++) {
            TabLayout.Tab tab = binding.mangaTabs.getTabAt(i);
            if (tab == null) {
                continue;
            }
            String label = getString(TAB_TITLES[i]);
            SpannableString span = new SpannableString(label);
            float scale = i == selectedIndex ? 1.14f : 1f;
            span.setSpan(new RelativeSizeSpan(scale), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tab.setText(span);
        }
    }
}
