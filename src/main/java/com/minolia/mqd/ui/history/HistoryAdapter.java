/*
 * Backs the history list with the rows set by HistoryActivity plus one extra ad footer at position
 * items.size(), shown only when a real row (workId > 0) exists and the ad SDK has started.
 * getItemCount, getItemViewType and isFeedPosition all derive from showFeedFooter, so the footer
 * needs no separate state, and refreshFeedFooterIfSdkReady re-notifies once it should appear. Row
 * binding loads the cover with Glide or, for placeholder rows, a faded type icon, and passes
 * clicks only for real rows. The footer loads a feed ad on each bind and uses a per-holder
 * sequence number to drop results that arrive after the holder was rebound.
 */
package com.minolia.mqd.ui.history;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.minolia.mqd.R;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.databinding.ItemHistoryBinding;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_ROW = 0;
    private static final int VIEW_TYPE_FEED = 1;

    /**
     * Immutable row data; a workId of zero or less marks the empty-history placeholder.
     */
    public static final class Item {
        public final long workId;
        public final String workType;
        public final String title;
        public final String chapter;
        public final String subtitleLine;
        public final String coverUrl;

        public Item(long workId, String workType, String title, String chapter, String subtitleLine, String coverUrl) {
            this.workId = workId;
            this.workType = workType;
            this.title = title;
            this.chapter = chapter;
            this.subtitleLine = subtitleLine;
            this.coverUrl = coverUrl;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }

    /**
     * The adapter keeps its own list and copies entries in, so later changes to the caller's list
     * do not affect it.
     */
    private final List<Item> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    /**
     * A null list clears the rows; a full refresh is used because the footer may appear or vanish
     * along with the rows.
     */
    public void setItems(List<Item> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    /**
     * The footer sits just past the last row, e.g. at position 3 when there are 3 rows.
     */
    public boolean isFeedPosition(int position) {
        return showFeedFooter() && position == items.size();
    }

    /**
     * Nothing is notified when the footer should be hidden.
     */
    public void refreshFeedFooterIfSdkReady() {
        if (showFeedFooter()) {
            notifyDataSetChanged();
        }
    }

    /**
     * A list holding only the placeholder counts as having no real items.
     */
    private boolean hasRealItems() {
        for (Item item : items) {
            if (item.workId > 0) return true;
        }
        return false;
    }

    private boolean showFeedFooter() {
        // 历史为空时不显示信息流
        return hasRealItems() && GroMoreAds.isSdkStarted();
    }

    @Override
    public int getItemViewType(int position) {
        return isFeedPosition(position) ? VIEW_TYPE_FEED : VIEW_TYPE_ROW;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FEED) {
            FrameLayout feed = new FrameLayout(parent.getContext());
            int hPad = parent.getResources().getDimensionPixelSize(R.dimen.mine_space_h);
            int vPad = parent.getResources().getDimensionPixelSize(R.dimen.mine_section_gap);
            // The bottom padding is 8 dp converted to pixels, e.g. 24 px at density 3.
            int bottomPad = Math.round(8f * parent.getResources().getDisplayMetrics().density);
            feed.setLayoutParams(
                    new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            feed.setPadding(hPad, vPad, hPad, bottomPad);
            return new FeedHolder(feed);
        }
        ItemHistoryBinding b = ItemHistoryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new RowHolder(b);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FeedHolder) {
            FeedHolder fh = (FeedHolder) holder;
            // The footer binder takes the holder's current position so a later ad callback can
            // check whether it still matches.
            bindFeedFooter(fh, fh.getBindingAdapterPosition());
            return;
        }
        RowHolder h = (RowHolder) holder;
        // Safe because position items.size() is always the footer and is handled above.
        Item it = items.get(position);
        final boolean placeholder = it.workId <= 0;
        h.binding.historyTitle.setText(it.title);
        h.binding.historyChapter.setText(it.chapter);
        h.binding.historyChapter.setVisibility(TextUtils.isEmpty(it.chapter) ? View.GONE : View.VISIBLE);
        h.binding.historyMeta.setText(it.subtitleLine);
        h.binding.historyMeta.setVisibility(TextUtils.isEmpty(it.subtitleLine) ? View.GONE : View.VISIBLE);
        h.binding.historyChevron.setVisibility(placeholder ? View.GONE : View.VISIBLE);
        h.binding.historyCard.setClickable(!placeholder);
        h.binding.historyCard.setFocusable(!placeholder);
        if (placeholder) {
            // Cancels any Glide load left from a recycled holder so it cannot replace the type
            // icon later.
            Glide.with(h.itemView.getContext()).clear(h.binding.historyCover);
            int placeholderRes;
            if ("novel".equals(it.workType)) {
                placeholderRes = R.drawable.ic_nav_novel;
            } else if ("shortdrama".equals(it.workType)) {
                placeholderRes = R.drawable.ic_nav_vod;
            } else {
                placeholderRes = R.drawable.ic_nav_manga;
            }
            h.binding.historyCover.setImageResource(placeholderRes);
            h.binding.historyCover.setAlpha(0.22f);
        } else {
            // Recycled holders may still carry the faded placeholder alpha, so it is reset for
            // real rows.
            h.binding.historyCover.setAlpha(1f);
            Glide.with(h.itemView.getContext())
                    .load(it.coverUrl)
                    .centerCrop()
                    .placeholder(R.drawable.img_mine_avatar_default)
                    .error(R.drawable.img_mine_avatar_default)
                    .into(h.binding.historyCover);
        }
        // The listener is replaced on every bind so it captures this position's item, not one from
        // before recycling.
        h.itemView.setOnClickListener(
                v -> {
                    if (itemClickListener != null && it.workId > 0) {
                        itemClickListener.onItemClick(it);
                    }
                });
    }

    private void bindFeedFooter(@NonNull FeedHolder h, int adapterPos) {
        FrameLayout root = h.container;
        // Clears the previous ad before anything else so a recycled footer never shows a stale ad,
        // even when no new load starts.
        root.removeAllViews();
        if (adapterPos == RecyclerView.NO_POSITION) return;
        Activity activity = activityFrom(root);
        if (activity == null || !GroMoreAds.isSdkStarted()) return;
        // Each bind gets a new sequence number; callbacks from older binds compare unequal and are
        // ignored.
        h.bindSeq++;
        final long mySeq = h.bindSeq;
        GroMoreAds.loadFeedAd(
                activity,
                new GroMoreAds.FeedBinderCallback() {
                    @Override
                    public void onFeedRenderSuccess(TTFeedAd ad, View adView) {
                        // Posted so the view work happens on the UI thread that owns the
                        // container.
                        root.post(
                                () -> {
                                    // 持有者已被重新绑定或位置已变化时丢弃本次结果
                                    if (mySeq != h.bindSeq) return;
                                    if (h.getBindingAdapterPosition() != adapterPos) return;
                                    GroMoreAds.attachAdViewInPageCard(
                                            root, adView, GroMoreAds.functionalPageCardRadiusPx(root.getContext()));
                                });
                    }

                    @Override
                    public void onFeedRenderFail(String message) {}

                    @Override
                    public void onError(int code, String message) {}
                });
    }

    @Nullable
    private static Activity activityFrom(View v) {
        Context c = v.getContext();
        if (c instanceof Activity) return (Activity) c;
        if (c instanceof ContextWrapper) {
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base instanceof Activity) return (Activity) base;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // For example, 5 real rows with the SDK started give 6 items; a placeholder-only list
        // gives 1.
        return items.size() + (showFeedFooter() ? 1 : 0);
    }

    static final class RowHolder extends RecyclerView.ViewHolder {
        final ItemHistoryBinding binding;

        RowHolder(@NonNull ItemHistoryBinding b) {
            super(b.getRoot());
            binding = b;
        }
    }

    static final class FeedHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;
        /**
         * Changed only by bindFeedFooter on the UI thread and read by posted ad callbacks to spot
         * outdated results.
         */
        long bindSeq;

        FeedHolder(@NonNull FrameLayout c) {
            super(c);
            container = c;
        }
    }
}
