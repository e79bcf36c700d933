/*
 * Feeds the manga reader list one page item per image URL, followed by a single chapter-end item
 * once a non-empty list is set. `beginChapterLoad` clears the pages and hides that item. `setUrls`
 * replaces the pages and shows the item only when there is at least one page. The item's colours
 * come from `setThemeColors`, and its tail height is computed from the display each time it is
 * bound.
 */
package com.minolia.mqd.ui.reader;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minolia.mqd.databinding.ItemReaderMangaChapterEndBinding;
import com.minolia.mqd.databinding.ItemReaderMangaPageBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画阅读：单列 {@link RecyclerView} + FIT_CENTER，
 * 并在页序列末尾追加章节结束块（高度不小于视口一半）。{@link #beginChapterLoad()} 可先清空再载入下一章。
 */
public class MangaReaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Fraction of the display height in pixels used for the tail.
     */
    private static final float CHAPTER_END_TAIL_VIEWPORT_RATIO = 0.5f;
    /**
     * Minimum tail height in dp; at density 3 this is 600 px.
     */
    private static final int CHAPTER_END_TAIL_MIN_DP = 200;
    private static final int VIEW_TYPE_PAGE = 0;
    private static final int VIEW_TYPE_CHAPTER_END = 1;

    private final List<String> urls = new ArrayList<>();
    /**
     * Adds one extra item at the end; it is true only after `setUrls` with a non-empty list.
     */
    private boolean chapterEndFooter;
    private int themeBackground = 0xFFFCFAF2;
    private int themeText = 0xFF222222;

    /** 与阅读器背景 / 正文色同步 */
    public void setThemeColors(int backgroundColorInt, int textColorInt) {
        // No notify is sent here, so new colours appear only when the chapter-end item is next
        // bound.
        this.themeBackground = backgroundColorInt;
        this.themeText = textColorInt;
    }

    /** 换章开始：清空并等待下一章 URL 列表 */
    public void beginChapterLoad() {
        urls.clear();
        chapterEndFooter = false;
        notifyDataSetChanged();
    }

    public void setUrls(List<String> next) {
        urls.clear();
        if (next != null) {
            urls.addAll(next);
        }
        // An empty or null list gives no footer, and the item count drops to 0.
        chapterEndFooter = !urls.isEmpty();
        notifyDataSetChanged();
    }

    public boolean hasChapterEndFooter() {
        return chapterEndFooter;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position: with 10 URLs the count is 11 and position 10 is
        // the footer.
        return chapterEndFooter && position == getItemCount() - 1 ? VIEW_TYPE_CHAPTER_END : VIEW_TYPE_PAGE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_CHAPTER_END) {
            ItemReaderMangaChapterEndBinding b = ItemReaderMangaChapterEndBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new ChapterEndHolder(b);
        }
        ItemReaderMangaPageBinding b = ItemReaderMangaPageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new PageHolder(b);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PageHolder) {
            PageHolder h = (PageHolder) holder;
            // Page positions index `urls` directly, which works because the footer comes after
            // every page.
            String url = urls.get(position);
            Glide.with(h.itemView.getContext())
                    .load(url)
                    .fitCenter()
                    .into(h.binding.pageImg);
            return;
        }
        ChapterEndHolder eh = (ChapterEndHolder) holder;
        eh.binding.mangaChapterEndRoot.setBackgroundColor(themeBackground);
        // Label alpha is 52% of 255: 132.6 rounds to 133.
        int labelA = Math.round(255 * 0.52f);
        eh.binding.mangaChapterEndLabel.setTextColor(ColorUtils.setAlphaComponent(themeText, labelA));
        View tail = eh.binding.mangaChapterEndTail;
        final DisplayMetrics dm = tail.getResources().getDisplayMetrics();
        // The tail takes the larger of the dp floor and half the display height, e.g. density 2.75
        // with a height of 2400 px gives max(550, 1200) = 1200 px.
        final int tailH = Math.max(
                Math.round(CHAPTER_END_TAIL_MIN_DP * dm.density),
                Math.round(dm.heightPixels * CHAPTER_END_TAIL_VIEWPORT_RATIO));
        ViewGroup.LayoutParams lp = tail.getLayoutParams();
        // Layout params are reassigned only when the height changes, which avoids a needless
        // relayout on rebinding.
        if (lp.height != tailH) {
            lp.height = tailH;
            tail.setLayoutParams(lp);
        }
    }

    @Override
    public int getItemCount() {
        return urls.size() + (chapterEndFooter ? 1 : 0);
    }

    static final class PageHolder extends RecyclerView.ViewHolder {
        final ItemReaderMangaPageBinding binding;

        PageHolder(@NonNull ItemReaderMangaPageBinding b) {
            super(b.getRoot());
            this.binding = b;
        }
    }

    static final class ChapterEndHolder extends RecyclerView.ViewHolder {
        final ItemReaderMangaChapterEndBinding binding;

        ChapterEndHolder(@NonNull ItemReaderMangaChapterEndBinding b) {
            super(b.getRoot());
            this.binding = b;
        }
    }
}
