/*
 * Holds no state. computePosition returns the popup's top-left corner as {x, y}, in the same
 * coordinate space as the anchor and the bounds.
 */
package com.galdarex.fishes.dialog;

/**
 * 计算弹窗相对锚点的位置，上方放不下时放到下方，并限制在给定边界内
 */
final class PopupPosition {
    private PopupPosition() {}

    static int[] computePosition(int anchorX, int anchorY, int anchorW, int anchorH,
                                 int popupW, int popupH,
                                 int minX, int minY, int maxX, int maxY,
                                 int offsetY) {
        // For example, an anchor at (100, 500) sized 200×40 with a 120×80 popup and an offset of
        // 10 gives x = 100 + 40 = 140 and y = 500 - 80 - 10 = 410. If minY were 450, y would flip
        // to 550.
        int x = anchorX + (anchorW - popupW) / 2;
        int y = anchorY - popupH - offsetY;
        if (y < minY) {
            y = anchorY + anchorH + offsetY;
        }
        // The right and bottom clamps run first, so a popup larger than the bounds ends up pinned
        // to minX and minY.
        if (x > maxX - popupW) x = maxX - popupW;
        if (x < minX) x = minX;
        if (y > maxY - popupH) y = maxY - popupH;
        if (y < minY) y = minY;
        return new int[]{x, y};
    }
}
