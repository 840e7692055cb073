/*
 * Lays items out left to right and wraps to a new line when the next item would pass the width,
 * like words in a paragraph. Every item is measured and placed on each layout pass. Auto-measure
 * lets RecyclerView size itself to the wrapped content.
 */
package com.galdarex.fishes.ui.adapter.rv;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 自动换行的布局管理器
 */

public class WordWrapLayoutManager extends RecyclerView.LayoutManager {

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        //回收View
        detachAndScrapAttachedViews(recycler);
        //宽度
        int width = getWidth();
        // widthUsed is the right edge of the last item on the current line, heightUsed is the top
        // of that line, and currentLineH is the tallest item on it so far.
        int widthUsed = 0;
        int heightUsed = 0;
        int currentLineH = 0;
        for (int i = 0; i < getItemCount(); i++) {
            //拿到View
            View child = recycler.getViewForPosition(i);
            //添加到RecyclerView
            addView(child);
            //测量View
            measureChildWithMargins(child, 0, 0);
            //拿到View的尺寸
            int viewWidth = getDecoratedMeasuredWidth(child);
            int viewHeight = getDecoratedMeasuredHeight(child);

            //累加起来
            widthUsed += viewWidth;

            //如果累加起来，宽度够放的下
            if (widthUsed <= width) {
                //摆放View,累计公共高
                layoutDecorated(child,
                        widthUsed - viewWidth, heightUsed,
                        widthUsed, heightUsed + viewHeight);

                //设置行高
                currentLineH = Math.max(currentLineH, viewHeight);
            } else {
                //累计高
                //行高取当行最高的子View高，若当行尚无高度，按自己
                if(currentLineH == 0){
                    // Example: with width 300, item A (200×40) goes at (0,0)-(200,40). Item B
                    // (150×60) makes widthUsed 350, so it moves down by 40 to (0,40)-(150,100).
                    // The zero case only arises when the first item is wider than the list; it
                    // then drops by its own height, leaving the first line empty.
                    currentLineH = viewHeight;
                }
                heightUsed += currentLineH;
                layoutDecorated(child,
                        0, heightUsed,
                        viewWidth, heightUsed + viewHeight);

                //移位
                widthUsed = viewWidth;

                //应对行高
                currentLineH = viewHeight;
            }
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Children without their own params wrap their content in both directions, which the width
        // sums rely on.
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
