/*
 * Builds membership plan cards in code and lays them out in rows of up to three equal-width cards.
 * When there are exactly four plans, the first gets a wide horizontal card on its own row. Each
 * card shows the plan's description for the current login state, the price from the supplied
 * formatter, and an optional note. The narrow cards can also show a struck-through original price.
 * The selected plan is matched by reference and drawn with a blue stroke and tinted fill. Clicking
 * a card passes its plan to the listener. Selection is applied only while cards are built, so
 * moving the highlight needs another populatePlans call.
 */
package com.galdarex.fishes.ui.usercenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarex.fishes.api.account.MemberCatalog;
import com.galdarex.fishes.api.account.MemberCatalog.MemberProduct;
import com.galdarex.fishes.R;

import java.math.BigDecimal;
import java.util.List;

final class PlanCardBuilder {
    /**
     * Receives the plan of the card that was clicked.
     */
    interface PlanClickListener {
        void onSelected(MemberProduct plan);
    }

    /**
     * Returns the price text without a currency sign. For narrow cards it must also parse as a
     * BigDecimal.
     */
    interface PlanPriceFormatter {
        String format(MemberProduct plan);
    }

    /**
     * For example, 10dp at density 2.75 is 27.5, which rounds to 28px.
     */
    static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    static void populatePlans(LinearLayout container,
                              List<MemberProduct> plans,
                              MemberProduct selectedPlan,
                              boolean logged,
                              PlanPriceFormatter priceFormatter,
                              PlanClickListener listener) {
        // Old cards are cleared, so each call replaces the whole grid.
        container.removeAllViews();
        // Index of the first plan laid out in the normal rows.
        int first = 0;
        // With four plans the first one gets a wide card on its own row.
        if (plans.size() == 4) {
            LinearLayout featuredRow = addRowContainer(container);
            addPlanCard(featuredRow, plans.get(0), selectedPlan, logged, true, priceFormatter, listener);
            first = 1;
        }
        // index advances inside the inner loop. Four plans give the featured row plus one row of
        // three. Five give rows of three and two, and seven give three, three and one. An empty
        // list adds no rows.
        for (int index = first; index < plans.size(); ) {
            LinearLayout row = addRowContainer(container);
            int rowCount = Math.min(3, plans.size() - index);
            for (int j = 0; j < rowCount; j++) {
                addPlanCard(row, plans.get(index++), selectedPlan, logged, false, priceFormatter, listener);
            }
        }
    }

    private static LinearLayout addRowContainer(LinearLayout parent) {
        LinearLayout row = new LinearLayout(parent.getContext());
        // The row does not clip, so the featured badge, shifted upward, can draw past the card's
        // top edge.
        row.setClipChildren(false);
        parent.addView(row, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private static void addPlanCard(LinearLayout parent,
                                    MemberProduct plan,
                                    MemberProduct selectedPlan,
                                    boolean logged,
                                    boolean annualPreset,
                                    PlanPriceFormatter priceFormatter,
                                    PlanClickListener listener) {
        Context context = parent.getContext();
        // Reference equality: an equal but separate MemberProduct instance is not highlighted.
        boolean selected = plan == selectedPlan;
        int blue = context.getResources().getColor(R.color.member_blue);
        FrameLayout planCard = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor(selected ? "#EEF3FF" : "#FFFFFF"));
        background.setCornerRadius(dpToPx(context, 10));
        background.setStroke(dpToPx(context, selected ? 2 : 1),
                selected ? blue : Color.parseColor("#D6E3F5"));
        planCard.setBackground(background);
        // Width 0 with weight 1 splits the row evenly, so two cards in a row each take half.
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // The featured card's larger top margin leaves room for its raised badge.
        cardParams.setMargins(dpToPx(context, 4), dpToPx(context, annualPreset ? 8 : 5),
                dpToPx(context, 4), dpToPx(context, 5));
        parent.addView(planCard, cardParams);
        LinearLayout content = new LinearLayout(context);
        // The featured card runs text and price side by side; other cards stack them.
        content.setOrientation(annualPreset ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setMinimumHeight(dpToPx(context, annualPreset ? 98 : 124));
        content.setPadding(dpToPx(context, annualPreset ? 18 : 6), dpToPx(context, annualPreset ? 22 : 14),
                dpToPx(context, annualPreset ? 18 : 6), dpToPx(context, 14));
        planCard.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // On the featured card, a weighted vertical column holds the description and note, which
        // pushes the price to the right end. Otherwise every label stacks in content.
        LinearLayout textLayout = content;
        if (annualPreset) {
            textLayout = new LinearLayout(context);
            textLayout.setOrientation(LinearLayout.VERTICAL);
            content.addView(textLayout, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        addLabel(textLayout, plan.describe(logged), annualPreset ? 18 : 17,
                Color.parseColor("#333333"), true, annualPreset ? Gravity.START : Gravity.CENTER);
        String planPrice = priceFormatter.format(plan);
        if (annualPreset) {
            // appNote must be non-null; an empty note adds no label.
            if (!plan.appNote.isEmpty()) {
                addLabel(textLayout, plan.appNote, 13, Color.parseColor("#8A8F98"), false, Gravity.START);
            }
            // The featured card never shows an original price.
            addLabel(content, "\u00a5" + planPrice, 28,
                    selected ? blue : Color.parseColor("#333333"), true, Gravity.END);
        } else {
            // addLabel always adds with LinearLayout.LayoutParams, so this cast holds.
            LinearLayout.LayoutParams priceParams = (LinearLayout.LayoutParams) addLabel(content,
                    "\u00a5" + planPrice, 27,
                    selected ? blue : Color.parseColor("#333333"), true, Gravity.CENTER)
                    .getLayoutParams();
            priceParams.topMargin = dpToPx(context, 12);
            // The strike-through price appears only when the original price is strictly higher.
            // For example, an original price of 30 against "25.00" shows it, and 25 against
            // "25.00" hides it. Formatter text that is not a number throws NumberFormatException.
            if (plan.originalPrice.compareTo(new BigDecimal(planPrice)) > 0) {
                TextView oldPrice = addLabel(content,
                        "\u00a5" + MemberCatalog.formatPrice(plan.originalPrice), 10,
                        Color.parseColor("#AAAAAA"), false, Gravity.CENTER);
                oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            if (!plan.appNote.isEmpty()) {
                TextView noteLabel = addLabel(content, plan.appNote, 11,
                        Color.parseColor("#999999"), false, Gravity.CENTER);
                // The note is capped at two lines to keep narrow cards a similar height.
                noteLabel.setMaxLines(2);
                ((LinearLayout.LayoutParams) noteLabel.getLayoutParams()).topMargin = dpToPx(context, 10);
            }
        }

        if (annualPreset) {
            ImageView specialOfferImage = new ImageView(context);
            specialOfferImage.setImageResource(R.drawable.icon_hyzx_czyh);
            specialOfferImage.setContentDescription("超值优惠");
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(dpToPx(context, 76),
                    dpToPx(context, 24), Gravity.TOP | Gravity.START);
            // The badge is raised 6dp above the card's top. Turning off clipping on the card lets
            // that part draw.
            specialOfferImage.setTranslationY(-dpToPx(context, 6));
            planCard.setClipChildren(false);
            planCard.addView(specialOfferImage, imageParams);
        }
        // The selected state lets state-based drawables and accessibility services see the
        // selection.
        planCard.setSelected(selected);
        // The screen reader text joins the description, the price with 元, and 已选中 when selected.
        planCard.setContentDescription(plan.describe(logged) + "，" + planPrice + "元"
                + (selected ? "，已选中" : ""));
        // The lambda captures this card's plan, so each card reports its own product.
        planCard.setOnClickListener(v -> listener.onSelected(plan));
    }

    /**
     * Adds a wrap-content label to the parent. setTextSize takes its value in sp, and only bold
     * labels get a typeface change.
     */
    private static TextView addLabel(LinearLayout parent, String text, int sp, int color, boolean bold, int gravity) {
        TextView label = new TextView(parent.getContext());
        label.setText(text);
        label.setTextSize(sp);
        label.setTextColor(color);
        label.setGravity(gravity);
        if (bold) {
            label.setTypeface(null, Typeface.BOLD);
        }
        parent.addView(label, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return label;
    }
}
