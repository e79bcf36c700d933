/*
 * Shows manga rankings. A sidebar of five labels picks a board index, and `loadRank` maps that
 * index to a board key. It then requests `content/rank` on a single background thread, parses
 * `data.list` into rows and hands them to the content adapter on the UI thread. Tapping a row
 * opens the chapter directory using the row's work id, comic id, title and cover.
 * `selectedBoardIndex` is the state shared between the sidebar callback and `loadRank`. Sidebar
 * labels and `BOARD_KEYS` are matched by position, so both lists must keep the same order.
 */
package com.minolia.mqd.ui.rank;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minolia.mqd.R;
import com.minolia.mqd.databinding.ActivityRankingsBinding;
import com.minolia.mqd.databinding.ItemRankContentBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.ui.detail.ChapterDirectoryActivity;
import com.minolia.mqd.ui.search.SearchActivity;
import com.minolia.mqd.util.MangaCoverUrls;
import com.minolia.mqd.util.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingsActivity extends BaseActivity {

    /**
     * Order must match the label list in `onCreate`: sidebar position i requests key i, e.g.
     * position 2 requests "week".
     */
    private static final String[] BOARD_KEYS = {"popular", "today", "week", "month", "finished"};

    private ActivityRankingsBinding binding;
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private final RankContentAdapter contentAdapter = new RankContentAdapter();
    /**
     * Written by the sidebar callback and read by `loadRank`; it starts at 0 to match the
     * sidebar's initial highlight.
     */
    private int selectedBoardIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityRankingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.rankBack.setOnClickListener(v -> finish());
        binding.rankSearch.setOnClickListener(v -> startActivity(SearchActivity.intent(this, "manga")));

        // The top tab bar holds one fixed tab and is disabled, so it only acts as a title.
        binding.rankTopTabs.removeAllTabs();
        binding.rankTopTabs.addTab(binding.rankTopTabs.newTab().setText("漫画排行榜"));
        binding.rankTopTabs.setEnabled(false);

        List<String> labels = Arrays.asList("人气榜", "今日榜", "本周榜", "本月榜", "完结榜");
        binding.rankSidebar.setLayoutManager(new LinearLayoutManager(this));
        // Every tap, including one on the board already selected, stores the index and issues a
        // fresh request.
        binding.rankSidebar.setAdapter(new SidebarAdapter(labels, i -> {
            selectedBoardIndex = i;
            loadRank();
        }));

        binding.rankContent.setLayoutManager(new LinearLayoutManager(this));
        binding.rankContent.setAdapter(contentAdapter);
        // A null title or cover is replaced with an empty string before being passed to the
        // chapter directory intent.
        contentAdapter.setListener(row ->
                ChapterDirectoryActivity.start(this,
                        ChapterDirectoryActivity.intent(this, row.workId, "manga", row.comicId,
                                row.title != null ? row.title : "", getString(R.string.chapter_directory_title),
                                row.coverUrl != null ? row.coverUrl : "")));

        loadRank();
    }

    private void loadRank() {
        // Clamps only the upper bound; an index of 7 would become 4 and load "finished".
        int idx = Math.min(selectedBoardIndex, BOARD_KEYS.length - 1);
        String board = BOARD_KEYS[idx];
        // Requests run one at a time in tap order, so after rapid taps the last board tapped is
        // also the last result posted to the list.
        io.execute(() -> {
            try {
                JSONObject root = ApiClient.get("content/rank?type=manga&board=" + board);
                // A missing `data` object or `list` array yields an empty row list, which clears
                // the screen instead of raising an error.
                JSONArray arr = root.optJSONObject("data") != null
                        ? root.optJSONObject("data").optJSONArray("list") : null;
                List<RankContentAdapter.Row> rows = new ArrayList<>();
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.optJSONObject(i);
                        // Entries that are not JSON objects are skipped, so the row count can be
                        // smaller than the array length.
                        if (item == null) {
                            continue;
                        }
                        // A missing `work_id` becomes 0, and the type is always "manga" for this
                        // screen.
                        rows.add(new RankContentAdapter.Row(
                                item.optLong("work_id"),
                                "manga",
                                item.optString("comic_id"),
                                item.optString("title"),
                                item.optString("author"),
                                item.optString("tags"),
                                MangaCoverUrls.listCover(item)));
                    }
                }
                // The full list is built off the UI thread and handed over in one step, so the
                // adapter is only touched on the UI thread.
                runOnUiThread(() -> contentAdapter.setItems(rows));
            } catch (Exception e) {
                // On failure the previously shown rows stay in place and only a toast appears.
                runOnUiThread(() -> Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        io.shutdownNow();
    }

    /**
     * Tracks the highlighted entry in `selected`, separately from the activity's index, and
     * reports taps through `Listener`.
     */
    private static final class SidebarAdapter extends RecyclerView.Adapter<SidebarAdapter.Holder> {
        private final List<String> labels;
        private final Listener listener;
        private int selected = 0;

        SidebarAdapter(List<String> labels, Listener listener) {
            this.labels = labels;
            this.listener = listener;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_sidebar, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.tv.setText(labels.get(position));
            // The selected entry gets a white background, primary text colour and bold type; the
            // others get a grey background, hint colour and normal type.
            if (position == selected) {
                holder.tv.setBackgroundColor(Color.WHITE);
                holder.tv.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.manqu_text_primary));
                holder.tv.setTypeface(null, Typeface.BOLD);
            } else {
                holder.tv.setBackgroundColor(0xFFF6F6F6);
                holder.tv.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.manqu_text_hint));
                holder.tv.setTypeface(null, Typeface.NORMAL);
            }
            // The position is read from the holder when clicked, not captured at bind time, so it
            // matches the holder's current place.
            holder.tv.setOnClickListener(v -> {
                int old = selected;
                selected = holder.getBindingAdapterPosition();
                // Only the old and new entries are rebound, which restyles just those two rows.
                notifyItemChanged(old);
                notifyItemChanged(selected);
                listener.onSelect(selected);
            });
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }

        interface Listener {
            void onSelect(int pos);
        }

        static final class Holder extends RecyclerView.ViewHolder {
            final TextView tv;

            Holder(@NonNull View itemView) {
                super(itemView);
                // The item layout's root must itself be a `TextView`, otherwise this cast fails.
                tv = (TextView) itemView;
            }
        }
    }

    private static final class RankContentAdapter extends RecyclerView.Adapter<RankContentAdapter.Holder> {

        /**
         * One ranking entry. `comicId` is normalised to an empty string when null; title, author,
         * tags and cover may stay null and are guarded where they are used.
         */
        static final class Row {
            final long workId;
            final String type;
            final String comicId;
            final String title;
            final String author;
            final String tags;
            final String coverUrl;

            Row(long workId, String type, String comicId, String title, String author, String tags, String coverUrl) {
                this.workId = workId;
                this.type = type;
                this.comicId = comicId != null ? comicId : "";
                this.title = title;
                this.author = author;
                this.tags = tags;
                this.coverUrl = coverUrl;
            }
        }

        interface Listener {
            void onClick(Row row);
        }

        private final List<Row> items = new ArrayList<>();
        private Listener listener;

        void setListener(Listener l) {
            this.listener = l;
        }

        /**
         * Replaces the whole list; null is treated as empty and clears it.
         */
        void setItems(List<Row> list) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemRankContentBinding b = ItemRankContentBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new Holder(b);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Row row = items.get(position);
            holder.binding.rankItemTitle.setText(row.title);
            // A null author shows only the prefix label.
            holder.binding.rankItemAuthor.setText("作者：" + (row.author != null ? row.author : ""));
            holder.binding.rankItemTags.setText(row.tags != null ? row.tags : "");
            // The cover URL from the row is loaded into the cover image, cropped to fill it.
            Glide.with(holder.itemView.getContext())
                    .load(row.coverUrl)
                    .centerCrop()
                    .into(holder.binding.rankItemCover);
            // The row is captured at bind time; taps are ignored until a listener has been set.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(row);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static final class Holder extends RecyclerView.ViewHolder {
            final ItemRankContentBinding binding;

            Holder(@NonNull ItemRankContentBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
