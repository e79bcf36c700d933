/*
 * Immutable banner entry that pairs a cover URL with a work id; a null URL is stored as an empty
 * string.
 */
package com.minolia.mqd.ui.main.manga;

/** 顶部 Banner 单条数据：封面 URL + 关联作品 ID */
public final class BannerSlide {
    public final String imageUrl;
    public final long linkWorkId;

    public BannerSlide(String imageUrl, long linkWorkId) {
        this.imageUrl = imageUrl != null ? imageUrl : "";
        this.linkWorkId = linkWorkId;
    }
}
