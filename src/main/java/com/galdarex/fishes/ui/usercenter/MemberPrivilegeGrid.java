/*
 * Fills a container with a fixed two-by-four grid of membership privileges built in code. populate
 * adds two horizontal rows, each with four equally weighted vertical cells holding a 42dp icon
 * above a 13sp label. Sizes come from PlanCardBuilder.dpToPx. Only the last cell is clickable and
 * runs the supplied openAllBenefits.
 */
package com.galdarex.fishes.ui.usercenter;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarex.fishes.R;

final class MemberPrivilegeGrid {
    static void populate(LinearLayout privilegeGrid, Runnable openAllBenefits) {
        // icons and labels are parallel arrays indexed by cell position, so both must keep eight
        // entries in matching order. Fewer than eight throws ArrayIndexOutOfBoundsException in the
        // loop.
        int[] icons = {
                R.drawable.icon_hyzx_ptzb,
                R.drawable.icon_hyzx_jpzb,
                R.drawable.icon_hyzx_mfdc,
                R.drawable.icon_hyzx_ywzc,
                R.drawable.icon_hyzx_qxzb,
                R.drawable.icon_hyzx_bjyy,
                R.drawable.icon_hyzx_xhbf,
                R.drawable.icon_hyzx_gdqy
        };
        String[] labels = {
                "普通主播",
                "金牌主播",
                "免费导出",
                "1万字/次",
                "情绪主播",
                "背景音乐",
                "循环播放",
                "更多权益"
        };
        for (int row = 0; row < 2; row++) {
            LinearLayout rowLayout = new LinearLayout(privilegeGrid.getContext());
            // Rows are appended to privilegeGrid and never cleared, so a second call adds a second
            // grid. The rows stack only if privilegeGrid is already vertical.
            privilegeGrid.addView(rowLayout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            for (int column = 0; column < 4; column++) {
                // Cells fill left to right, then top to bottom: row 1, column 2 gives index 6.
                int index = row * 4 + column;
                LinearLayout item = new LinearLayout(privilegeGrid.getContext());
                item.setOrientation(LinearLayout.VERTICAL);
                item.setGravity(Gravity.CENTER);
                item.setPadding(0, PlanCardBuilder.dpToPx(privilegeGrid.getContext(), 10), 0,
                        PlanCardBuilder.dpToPx(privilegeGrid.getContext(), 12));
                // Zero width with weight 1 splits each row's width evenly across its four cells.
                rowLayout.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

                ImageView icon = new ImageView(privilegeGrid.getContext());
                icon.setImageResource(icons[index]);
                item.addView(icon, new LinearLayout.LayoutParams(PlanCardBuilder.dpToPx(privilegeGrid.getContext(), 42),
                        PlanCardBuilder.dpToPx(privilegeGrid.getContext(), 42)));

                TextView label = new TextView(privilegeGrid.getContext());
                label.setText(labels[index]);
                label.setTextSize(13);
                label.setTextColor(Color.parseColor("#333333"));
                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                labelParams.topMargin = PlanCardBuilder.dpToPx(privilegeGrid.getContext(), 7);
                item.addView(label, labelParams);
                // Index 7 is the final cell, at row 1, column 3. openAllBenefits must be non-null,
                // or the click throws.
                if (index == 7) {
                    item.setContentDescription("更多会员权益");
                    item.setOnClickListener(view -> openAllBenefits.run());
                }
            }
        }
    }
}
