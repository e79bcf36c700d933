/*
 * Provides typed fields for the ten child views of the dialog_vod_episode layout, which has a
 * LinearLayout root. The inflate overloads inflate that layout and hand its root to bind, the
 * single place where views are looked up. bind resolves cover, follow, list, range container,
 * range scroll, range underline, title, total, tab and tab underline by ID, in that order. Only
 * when all ten are found does it call the private constructor, so every public field of a returned
 * binding is non-null. Otherwise it throws a NullPointerException naming the first ID it could not
 * resolve.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minolia.mqd.R;

/**
 * 与 {@code R.layout.dialog_vod_episode} 对应的强类型 {@link ViewBinding}。
 */
public final class DialogVodEpisodeBinding implements ViewBinding {

    /**
     * Top-level LinearLayout of the layout, as returned by getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView vodEpisodeCover;

    @NonNull
    public final ImageView vodEpisodeFollow;

    /**
     * The binding only holds this reference and sets no adapter or layout manager on it.
     */
    @NonNull
    public final RecyclerView vodEpisodeList;

    /**
     * Looked up by its own ID rather than taken as a child of vodEpisodeRangeScroll, so the layout
     * must give it R.id.vod_episode_range_container.
     */
    @NonNull
    public final LinearLayout vodEpisodeRangeContainer;

    @NonNull
    public final HorizontalScrollView vodEpisodeRangeScroll;

    /**
     * Declared as TextView, as is vodTabUnderline; the assignments in bind need the views under
     * these IDs to be TextView or a subclass.
     */
    @NonNull
    public final TextView vodEpisodeRangeUnderline;

    @NonNull
    public final TextView vodEpisodeTitle;

    @NonNull
    public final TextView vodEpisodeTotal;

    @NonNull
    public final TextView vodTabEpisode;

    @NonNull
    public final TextView vodTabUnderline;

    /**
     * Private constructor; bind is its only caller and passes the views after each null check.
     */
    private DialogVodEpisodeBinding(@NonNull LinearLayout rootView, @NonNull ImageView vodEpisodeCover, @NonNull ImageView vodEpisodeFollow, @NonNull RecyclerView vodEpisodeList, @NonNull LinearLayout vodEpisodeRangeContainer, @NonNull HorizontalScrollView vodEpisodeRangeScroll, @NonNull TextView vodEpisodeRangeUnderline, @NonNull TextView vodEpisodeTitle, @NonNull TextView vodEpisodeTotal, @NonNull TextView vodTabEpisode, @NonNull TextView vodTabUnderline) {
        this.rootView = rootView;
        this.vodEpisodeCover = vodEpisodeCover;
        this.vodEpisodeFollow = vodEpisodeFollow;
        this.vodEpisodeList = vodEpisodeList;
        this.vodEpisodeRangeContainer = vodEpisodeRangeContainer;
        this.vodEpisodeRangeScroll = vodEpisodeRangeScroll;
        this.vodEpisodeRangeUnderline = vodEpisodeRangeUnderline;
        this.vodEpisodeTitle = vodEpisodeTitle;
        this.vodEpisodeTotal = vodEpisodeTotal;
        this.vodTabEpisode = vodTabEpisode;
        this.vodTabUnderline = vodTabUnderline;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * No-parent shorthand: the root is not attached and gets no layout params from a parent.
     */
    @NonNull
    public static DialogVodEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogVodEpisodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not forwarded to the inflater, so the return value is always the
        // layout root that bind expects, never the parent.
        View root = inflater.inflate(R.layout.dialog_vod_episode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogVodEpisodeBinding bind(@NonNull View rootView) {
        // Updated before each lookup; after a break it identifies the view that was missing.
        int id;
        missingId: {
        id = R.id.vod_episode_cover;
        ImageView vodEpisodeCover = ViewBindings.findChildViewById(rootView, id);
        if (vodEpisodeCover == null) {
            break missingId;
        }

        id = R.id.vod_episode_follow;
        ImageView vodEpisodeFollow = ViewBindings.findChildViewById(rootView, id);
        if (vodEpisodeFollow == null) {
            break missingId;
        }

        // Lookups run in this fixed order, so when several views are missing only the first one in
        // this sequence is reported.
        id = R.id.vod_episode_list;
        RecyclerView vodEpisodeList = ViewBindings.findChildViewById(rootView, id);
        if (vodEpisodeList == null) {
            break missingId;
        }

        id = R.id.vod_episode_range_container;
        LinearLayout vodEpisodeRangeContainer = ViewBindings.findChildViewById(rootView, id);
        if (vodEpisodeRangeContainer == null) {
            break missingId;
        }

        id = R.id.vod_episode_range_scroll;
        HorizontalScrollView vodEpisodeRangeScroll = ViewBindings.findChildViewById(rootView, id);
        if (vodEpisodeRangeScroll == null) {
            break missingId;
        }

        id = R.id.vod_episode_range_underline;
        TextView vodEpisodeRangeUnderline = ViewBindings.findChildViewById(rootView, id);
        if (vodEpisodeRangeUnderline == null) {
            break missingId;
        }

        id = R.id.vod_episode_title;
        TextView vodEpisodeTitle = ViewBindings.findChildViewById(rootView, id);
        if (vodEpisodeTitle == null) {
            break missingId;
        }

        id = R.id.vod_episode_total;
        TextView vodEpisodeTotal = ViewBindings.findChildViewById(rootView, id);
        if (vodEpisodeTotal == null) {
            break missingId;
        }

        id = R.id.vod_tab_episode;
        TextView vodTabEpisode = ViewBindings.findChildViewById(rootView, id);
        if (vodTabEpisode == null) {
            break missingId;
        }

        id = R.id.vod_tab_underline;
        TextView vodTabUnderline = ViewBindings.findChildViewById(rootView, id);
        if (vodTabUnderline == null) {
            break missingId;
        }

        // The cast to LinearLayout throws ClassCastException if bind is given a root of another
        // type.
        return new DialogVodEpisodeBinding((LinearLayout) rootView, vodEpisodeCover,
                vodEpisodeFollow, vodEpisodeList, vodEpisodeRangeContainer, vodEpisodeRangeScroll,
                vodEpisodeRangeUnderline, vodEpisodeTitle, vodEpisodeTotal, vodTabEpisode,
                vodTabUnderline);
        }

        // For instance, if everything up to vod_episode_total is found but vod_tab_episode is not,
        // id holds R.id.vod_tab_episode here and the exception message contains its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
