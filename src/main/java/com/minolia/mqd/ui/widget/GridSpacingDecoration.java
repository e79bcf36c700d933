package com.minolia.mqd.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 规律网格间距装饰类 (GridSpacingDecoration)
 * <p>
 * 这个装饰器为 RecyclerView 的等宽列表项（非全屏）提供了精确的间距控制。
 * 它的主要功能包括：
 * 1. 根据指定的列数（span），计算并添加水平和垂直间距。
 * 2. 确保间距均匀，避免项与项之间或项与边缘之间的间距过大或过小。
 * 3. 第一行项不加顶部间距。
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    /** 网格布局的列数 */
    private final int span;
    
    /** 要应用到项目之间的间距大小（像素） */
    private final int spacing;

    /**
     * 构造函数
     * <p>
     * 初始化网格间距装饰器，需要指定列数和间距大小。
     * 
     * @param span    网格布局的列数
     * @param spacing 要应用到项目之间的间距大小（像素）
     */
    public GridSpacingDecoration(int span, int spacing) {
        this.span = span;      // 保存列数
        this.spacing = spacing; // 保存间距大小
    }

    /**
     * 获取项目偏移量
     * <p>
     * 这是装饰器的核心方法，负责为每个列表项计算精确的间距偏移。
     * 该方法会：
     * 1. 计算项目在网格中的位置（列索引）。
     * 2. 根据项目位置，计算并应用左侧和右侧的间距。
     * 3. 为非第一行的项目添加顶部间距。
     * 
     * @param outRect 输出参数，用于设置项目的外边距
     * @param view    当前要装饰的项视图
     * @param parent  项目所属的 RecyclerView
     * @param state   RecyclerView 的状态信息
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 获取当前项在适配器中的位置
        int position = parent.getChildAdapterPosition(view);
        
        // 如果位置无效（项不在适配器中），直接返回
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        
        // 计算当前项在网格中的列索引
        // 使用取模运算获取列位置（0 到 span-1）
        int column = position % span;
        
        // 根据列位置和总列数，计算左侧间距
        // 这里使用了特殊的公式来确保间距均匀分布
        outRect.left = spacing * column / span;
        
        // 根据列位置和总列数，计算右侧间距
        // 这里使用了特殊的公式来确保间距均匀分布
        outRect.right = spacing - (column + 1) * spacing / span;
        
        // 如果不是第一行的项目，添加顶部间距
        // 第一行的项目不需要添加顶部间距，因为它们紧贴 RecyclerView 的顶部
        if (position >= span) {
            outRect.top = spacing;
        }
    }
}
