/*
 * Runs the first-launch guide, where the user picks a gender and sees a row of three featured
 * manga covers. Cover lists are fetched on a single background executor and applied on the UI
 * thread. The loadingWorks flag keeps only one fetch in flight, and the last non-empty list is
 * kept when a fetch fails or returns nothing. Submitting posts the chosen gender to the profile
 * endpoint, then marks the guide done, stores a manga tab index based on the gender and opens the
 * main screen. Skipping marks the guide done with tab 0.
 */
package com.minolia.mqd.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.databinding.ActivityGenderGuideBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.main.MainActivity;
import com.minolia.mqd.ui.main.manga.MangaCoverAdapter;
import com.minolia.mqd.ui.main.manga.MangaWorkListParser;
import com.minolia.mqd.util.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenderGuideActivity extends BaseActivity {

    private ActivityGenderGuideBinding binding;
    /**
     * -1 means nothing is chosen yet. The pick listeners set 1 for male and 2 for female.
     */
    private int selectedGender = -1;
    private boolean loadingWorks;
    private AppPreferences prefs;
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private final List<MangaCoverAdapter.Item> currentWorks = new ArrayList<>();
    private OnboardingComicAdapter comicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityGenderGuideBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        prefs = new AppPreferences(this);
        // Refreshed before any request this screen sends.
        ApiClient.refreshBaseUrl(this);

        // The cover width is computed once, so each of the three cells fills a third of the usable
        // screen width.
        int cellWidth = comicColumnWidthPx();
        comicAdapter = new OnboardingComicAdapter(cellWidth);
        binding.onboardingComicRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.onboardingComicRv.setAdapter(comicAdapter);

        binding.onboardingSkip.setOnClickListener(v -> skipToMain());

        binding.onboardingPickFemale.setOnClickListener(v -> {
            selectedGender = 2;
            refreshGenderChecks();
        });
        binding.onboardingPickMale.setOnClickListener(v -> {
            selectedGender = 1;
            refreshGenderChecks();
        });

        binding.onboardingRefreshRow.setOnClickListener(v -> loadWorks(true));
        binding.onboardingStartBtn.setOnClickListener(v -> submit());

        refreshGenderChecks();
        loadWorks(false);
    }

    private int comicColumnWidthPx() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Subtracts 48dp of padding and a 16dp gap, then divides by three. At a width of 1080px
        // and density 3 this gives (1080 - 144 - 48) / 3 = 296px. The floor of 1 keeps the width
        // positive on very narrow screens.
        int paddingPx = (int) (48 * dm.density);
        int gapPx = (int) (16 * dm.density);
        return Math.max(1, (dm.widthPixels - paddingPx - gapPx) / 3);
    }

    private void refreshGenderChecks() {
        binding.onboardingCheckFemale.setVisibility(selectedGender == 2 ? View.VISIBLE : View.GONE);
        binding.onboardingCheckMale.setVisibility(selectedGender == 1 ? View.VISIBLE : View.GONE);
    }

    private void loadWorks(boolean fromRefreshButton) {
        // The flag is only read and written on the UI thread, so a refresh tap while a load is
        // running is ignored.
        if (loadingWorks) {
            return;
        }
        loadingWorks = true;
        binding.onboardingRefreshRow.setEnabled(false);

        io.execute(() -> {
            List<MangaCoverAdapter.Item> list = new ArrayList<>();
            try {
                // The refresh button asks for the shuffle variant, so a tap can bring a different
                // batch. The first load uses the plain featured list.
                String path = fromRefreshButton
                        ? "content/works?type=manga&section=featured&limit=3&variant=shuffle"
                        : "content/works?type=manga&section=featured&limit=3";
                JSONObject root = ApiClient.get(path);
                JSONObject data = root.optJSONObject("data");
                JSONArray arr = data != null ? data.optJSONArray("list") : null;
                list = MangaWorkListParser.parseCoverItems(arr);
            } catch (Exception ignored) {
            }
            // If any exception was thrown, list is still the empty list created above, so the UI
            // step below keeps the covers already shown.
            List<MangaCoverAdapter.Item> finalList = list;
            runOnUiThread(() -> {
                loadingWorks = false;
                binding.onboardingRefreshRow.setEnabled(true);
                // An empty result never clears covers that are already on screen.
                if (!finalList.isEmpty()) {
                    currentWorks.clear();
                    currentWorks.addAll(finalList);
                }
                showComicBatch();
            });
        });
    }

    private void showComicBatch() {
        // Nothing is pushed while there are no covers yet, so the adapter keeps its current state.
        if (currentWorks.isEmpty()) {
            return;
        }
        comicAdapter.setItems(new ArrayList<>(currentWorks));
    }

    private void skipToMain() {
        prefs.setGenderGuideDone(true);
        prefs.setMangaChannelTabIndex(0);
        goMainAndFinish();
    }

    private void submit() {
        // Nothing is sent until a gender is picked.
        if (selectedGender < 0) {
            Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
            return;
        }
        binding.onboardingStartBtn.setEnabled(false);
        io.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("gender", selectedGender);
                JSONObject json = ApiClient.postJson("user/profile", body);
                int code = json.optInt("code", -1);
                runOnUiThread(() -> {
                    binding.onboardingStartBtn.setEnabled(true);
                    // Only a code of 0 completes onboarding. Any other code leaves the user on
                    // this screen and shows the server message.
                    if (code == 0) {
                        prefs.setGenderGuideDone(true);
                        applyMangaTabPreferenceFromGender();
                        prefs.setSyncedMeGenderForMangaTab(selectedGender);
                        goMainAndFinish();
                    } else {
                        Toast.makeText(this, json.optString("msg", "保存失败"), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                // A request that fails, unlike one the server rejects, still completes onboarding
                // locally with the chosen gender and moves on.
                runOnUiThread(() -> {
                    binding.onboardingStartBtn.setEnabled(true);
                    prefs.setGenderGuideDone(true);
                    applyMangaTabPreferenceFromGender();
                    prefs.setSyncedMeGenderForMangaTab(selectedGender);
                    goMainAndFinish();
                });
            }
        });
    }

    private void applyMangaTabPreferenceFromGender() {
        // Female (2) maps to tab 1. Male and any other value map to tab 0.
        if (selectedGender == 1) {
            prefs.setMangaChannelTabIndex(0);
        } else if (selectedGender == 2) {
            prefs.setMangaChannelTabIndex(1);
        } else {
            prefs.setMangaChannelTabIndex(0);
        }
    }

    private void goMainAndFinish() {
        // Finishing removes the guide, so pressing back from the main screen does not return to
        // it.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts a request that is running and drops any queued loads or submits.
        io.shutdownNow();
    }
}
