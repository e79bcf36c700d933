package com.minolia.mqd.ui.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格间距装饰类 (GridSpacingWithFullSpanDecoration)
 * <p>
 * 这个装饰器为 RecyclerView 的网格布局提供统一的间距控制：
 * 1. 全屏跨度项：占满全部列的项左右各留一个间距。
 * 2. 普通项：在非全屏项之间保持均匀间距，处理边界情况的左右边距。
 * 3. 除第一个项外，其余项添加顶部间距。
 */
public final class GridSpacingWithFullSpanDecoration extends RecyclerView.ItemDecoration {

    /** 网格布局的列数 */
    private final int spanCount;
    
    /** 要应用到项目之间的间距大小（像素） */
    private final int spacingPx;

    /**
     * 构造函数
     * <p>
     * 初始化网格间距装饰器，需要指定列数和间距大小。
     * 
     * @param spanCount 网格布局的列数
     * @param spacingPx 要应用到项目之间的间距大小（像素）
     */
    public GridSpacingWithFullSpanDecoration(int spanCount, int spacingPx) {
        this.spanCount = spanCount;  // 保存列数
        this.spacingPx = spacingPx;  // 保存间距大小
    }

    /**
     * 获取项目偏移量
     * <p>
     * 这是装饰器的核心方法，负责为每个列表项计算精确的间距偏移。
     * 该方法会：
     * 1. 识别并特殊处理全屏跨度项。
     * 2. 为普通项计算基于列位置的均匀间距。
     * 3. 为非首项添加垂直间距。
     * <p>
     * 间距计算逻辑：
     * - 左侧间距 = 间距大小 * 列索引 / 列总数
     * - 右侧间距 = 间距大小 - (列索引 + 占用列数) * 间距大小 / 列总数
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
        
        // 获取当前项的布局参数
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        
        // 确保 LayoutParams 是 GridLayoutManager 的 LayoutParams
        // 这是处理网格布局特定属性的前提
        if (!(lp instanceof GridLayoutManager.LayoutParams)) {
            // Items without GridLayoutManager params get no offsets at all, not even a top offset.
            return;
        }
        
        // 转换为 GridLayoutManager 的 LayoutParams
        GridLayoutManager.LayoutParams glp = (GridLayoutManager.LayoutParams) lp;
        
        // 获取当前项占用的跨度数量和起始跨度索引
        int span = glp.getSpanSize();
        // spanIndex comes from the manager's own layout pass, so columns stay correct after
        // full-span items.
        int spanIndex = glp.getSpanIndex();

        // 处理全屏跨度项的特殊情况
        if (span >= spanCount) {
            // 对于占用全部宽度的项，设置左右均等于间距
            outRect.left = spacingPx;
            outRect.right = spacingPx;
        } else {
            // 对于普通项，根据实际占用宽度和列位置计算间距

            // 左侧间距 = 间距大小 * 列索引 / 列总数
            outRect.left = spacingPx * spanIndex / spanCount;
            
            // 右侧间距 = 间距大小 - (列索引 + 占用列数) * 间距大小 / 列总数
            outRect.right = spacingPx - (spanIndex + span) * spacingPx / spanCount;
        }

        // 除第一个项外添加顶部间距
        if (position > 0) {
            outRect.top = spacingPx;
        }
    }
}
