/*
 * Turns bill history entries into display text. parseType reads an entry's numeric type code, and
 * isCreditType and formatAmount branch on that code. A null entry or an unparsable type becomes
 * code -1, which matches no case.
 */
package com.galdarex.fishes.ui.adapter;

import com.galdarex.fishes.bl.bizinterface.model.Bills;
import com.galdarex.fishes.util.ResultTypes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 账单显示公共逻辑（类型判定、金额格式化、null 过滤）。
 */
public final class BillUtils implements ResultTypes {

    private BillUtils() {
    }

    /**
     * Matches the codes that formatAmount shows with a leading plus sign. A null entry or a bad
     * type gives -1 and so returns false.
     */
    public static boolean isCreditType(Bills.HistoryBean item) {
        int type = parseType(item);
        return type == 1
                || type == 6
                || type == 11
                || type == 19;
    }

    public static String formatAmount(Bills.HistoryBean item, String diamondSuffix, String creditSuffix) {
        int type = parseType(item);
        // This is checked before the fee, so the fixed label is returned even when the fee is
        // missing.
        if (type == 15) {
            return "会员导出";
        }
        String fee = item != null && item.getFee() != null ? item.getFee().trim() : null;
        if (fee == null) {
            return "--";
        }
        try {
            BigDecimal value = new BigDecimal(fee);
            // Limiting the value to 0..Integer.MAX_VALUE keeps the intValue() calls below from
            // overflowing.
            if (value.signum() < 0 || value.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) > 0) {
                return "--";
            }
            switch (type) {
                case 0:
                case 9:
                case 10:
                    // intValue() drops any fraction, so a type 0 fee "12.7" shows as "-12" plus
                    // the diamond suffix. The cases that print fee keep the trimmed text as it is,
                    // so "12.70" stays "12.70".
                    return "-" + value.intValue() + diamondSuffix;
                case 1:
                case 6:
                case 11:
                    return "+" + value.intValue() + diamondSuffix;
                case 3:
                case 4:
                case 12:
                case 13:
                case 14:
                    return "-" + fee + creditSuffix;
                case 17:
                    return "奖励金币+" + fee;
                case 18:
                    return fee + creditSuffix;
                case 19:
                    return "+" + value.intValue() + "天会员";
                default:
                    return fee;
            }
        } catch (NumberFormatException ignored) {
            return "--";
        }
    }

    /**
     * Returns a new list in the same order with the nulls removed. A null input gives an empty
     * list, never null.
     */
    public static List<Bills.HistoryBean> filterNonNull(List<Bills.HistoryBean> raw) {
        List<Bills.HistoryBean> list = new ArrayList<>();
        if (raw == null) {
            return list;
        }
        for (Bills.HistoryBean entry : raw) {
            if (entry != null) {
                list.add(entry);
            }
        }
        return list;
    }

    public static int parseType(Bills.HistoryBean item) {
        try {
            return Integer.parseInt(item.getType());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
