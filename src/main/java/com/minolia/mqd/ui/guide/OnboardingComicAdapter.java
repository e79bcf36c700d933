/*
 * Adapter for the horizontal row of onboarding covers. Each card is given a fixed width, and one
 * card at a time can be marked as selected. setItems replaces the whole list and clears the
 * selection. A tap on a card moves the selection and rebinds both the old and the new card, so
 * only the chosen one draws the thicker highlighted stroke. getSelected reads the current choice
 * back.
 */
package com.minolia.mqd.ui.guide;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.minolia.mqd.R;
import com.minolia.mqd.databinding.ItemOnboardingComicBinding;
import com.minolia.mqd.ui.main.manga.MangaCoverAdapter;

import java.util.ArrayList;
import java.util.List;

public final class OnboardingComicAdapter extends RecyclerView.Adapter<OnboardingComicAdapter.Holder> {

    /**
     * The adapter's own list; setItems copies the caller's items into it.
     */
    private final List<MangaCoverAdapter.Item> items = new ArrayList<>();
    /**
     * Holds an adapter position and is NO_POSITION (-1) while nothing is chosen.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private final int itemWidthPx;

    public OnboardingComicAdapter(int itemWidthPx) {
        this.itemWidthPx = itemWidthPx;
    }

    public void setItems(List<MangaCoverAdapter.Item> next) {
        items.clear();
        // Clearing the selection here stops an old index from pointing at an unrelated item in the
        // new list.
        selectedPosition = RecyclerView.NO_POSITION;
        if (next != null) {
            items.addAll(next);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** 当前选中项；未选中时返回 null */
    @Nullable
    public MangaCoverAdapter.Item getSelected() {
        // Also catches an index that lies beyond the current list.
        if (selectedPosition < 0 || selectedPosition >= items.size()) {
            return null;
        }
        return items.get(selectedPosition);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemOnboardingComicBinding b = ItemOnboardingComicBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        // Forces the width to the value from the constructor, creating RecyclerView params if the
        // inflated root has none. The height wraps its content.
        ViewGroup.LayoutParams lp = b.getRoot().getLayoutParams();
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(itemWidthPx, RecyclerView.LayoutParams.WRAP_CONTENT);
        } else {
            lp.width = itemWidthPx;
        }
        b.getRoot().setLayoutParams(lp);
        return new Holder(b);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MangaCoverAdapter.Item item = items.get(position);
        holder.binding.onboardingComicTitle.setText(item.title);
        holder.binding.onboardingComicTags.setText(formatTags(item.tags));

        // A nonzero coverResId points to a bundled drawable and takes priority over imageUrl.
        if (item.coverResId != 0) {
            Glide.with(holder.itemView.getContext())
                    .load(item.coverResId)
                    .centerCrop()
                    .into(holder.binding.onboardingComicCover);
        } else {
            Glide.with(holder.itemView.getContext())
                    .load(item.imageUrl)
                    .centerCrop()
                    .into(holder.binding.onboardingComicCover);
        }

        boolean selected = position == selectedPosition;
        MaterialCardView card = holder.binding.getRoot();
        // Stroke width and color are set on every bind, in both states, because a recycled card
        // keeps whatever the previous item drew.
        int strokeW = holder.itemView.getResources().getDimensionPixelSize(R.dimen.gender_choice_stroke_normal);
        int strokeWSel = holder.itemView.getResources().getDimensionPixelSize(R.dimen.gender_choice_stroke_selected);
        int colorNormal = ContextCompat.getColor(holder.itemView.getContext(), R.color.manqu_divider);
        int colorSel = ContextCompat.getColor(holder.itemView.getContext(), R.color.manqu_green_tab);
        card.setStrokeWidth(selected ? strokeWSel : strokeW);
        card.setStrokeColor(ColorStateList.valueOf(selected ? colorSel : colorNormal));

        // position is captured when the card is bound. The previous card is notified so it redraws
        // as unselected, and the new one so it draws the highlight. Tapping the card that is
        // already selected notifies it twice and it stays selected.
        holder.itemView.setOnClickListener(v -> {
            int prev = selectedPosition;
            selectedPosition = position;
            if (prev >= 0) {
                notifyItemChanged(prev);
            }
            notifyItemChanged(selectedPosition);
        });
    }

    /** 最多展示两个标签，用空格分隔 */
    static String formatTags(@Nullable String raw) {
        if (raw == null || raw.isEmpty()) {
            return "";
        }
        // The middle dot, the ASCII comma and the full-width comma all become spaces, and the
        // result is split on runs of whitespace. For example, "Action·Comedy,School" becomes
        // "Action Comedy".
        String normalized = raw.replace('·', ' ')
                .replace(',', ' ')
                .replace('，', ' ')
                .trim();
        String[] parts = normalized.split("\\s+");
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (String p : parts) {
            // Empty pieces are skipped. An input made only of separators trims to an empty string,
            // split returns a single empty piece, and the method returns "".
            if (p.isEmpty()) {
                continue;
            }
            if (n > 0) {
                sb.append(' ');
            }
            sb.append(p);
            n++;
            if (n >= 2) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Keeps the item binding, so binding a card reads its views without looking them up.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final ItemOnboardingComicBinding binding;

        Holder(ItemOnboardingComicBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
