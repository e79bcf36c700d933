/*
 * Binds the embedded action row layout and exposes its two LinearLayout children as public fields.
 * inflate creates the row and always delegates to bind. bind finds both children by ID inside a
 * labeled block and constructs the binding only when both exist; otherwise it throws with the
 * missing resource's name. The root is held privately and returned by getRoot.
 */
package com.minolia.mqd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.minolia.mqd.R;

/**
 * 漫画网格中嵌入的操作行的 ViewBinding，对应 R.layout.item_manga_grid_embedded_actions。
 *
 * <p>包含两个 LinearLayout：
 *  - manga_grid_embed_more：查看更多
 *  - manga_grid_embed_shuffle：换一换</p>
 */
public final class ItemMangaGridEmbeddedActionsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout mangaGridEmbedMore;

    @NonNull
    public final LinearLayout mangaGridEmbedShuffle;

    private ItemMangaGridEmbeddedActionsBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout mangaGridEmbedMore,
            @NonNull LinearLayout mangaGridEmbedShuffle) {
        this.rootView = rootView;
        this.mangaGridEmbedMore = mangaGridEmbedMore;
        this.mangaGridEmbedShuffle = mangaGridEmbedShuffle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMangaGridEmbeddedActionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMangaGridEmbeddedActionsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so that bind receives the row's own root. If attachToParent
        // is true, the parent must be non-null because addView is then called on it.
        View root = inflater.inflate(R.layout.item_manga_grid_embedded_actions, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMangaGridEmbeddedActionsBinding bind(@NonNull View rootView) {
        // Suppose manga_grid_embed_more is present but manga_grid_embed_shuffle is not. The second
        // check breaks with id set to the shuffle ID, and the message becomes "Missing required
        // view with ID: " followed by that resource's full name.
        int id;
        missingId:
        {
            id = R.id.manga_grid_embed_more;
            LinearLayout mangaGridEmbedMore = ViewBindings.findChildViewById(rootView, id);
            if (mangaGridEmbedMore == null) {
                break missingId;
            }

            id = R.id.manga_grid_embed_shuffle;
            LinearLayout mangaGridEmbedShuffle = ViewBindings.findChildViewById(rootView, id);
            if (mangaGridEmbedShuffle == null) {
                break missingId;
            }

            return new ItemMangaGridEmbeddedActionsBinding((LinearLayout) rootView,
                    mangaGridEmbedMore, mangaGridEmbedShuffle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
