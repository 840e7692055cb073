/*
 * Groups sizes into sorted sets keyed by their reduced aspect ratio and finds the group nearest a
 * target ratio. add places each size in the group whose ratio it matches, or starts a new group.
 * getClosestSizes returns the exact or nearest group.
 */
package com.galdarex.fishes.bl.camera;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import androidx.collection.ArrayMap;

public class SizeTable {

    /**
     * 按宽高比分组的尺寸集合
     */
    private final ArrayMap<AspectRatio, SortedSet<BillsHelper>> ratioSizes = new ArrayMap<>();

    /**
     * Tries an exact match first. Otherwise it takes the group whose float ratio differs least,
     * accepted only when the difference is under 1, e.g. target 9:20 (0.45) against 9:16 (0.5625)
     * and 3:4 (0.75) picks 9:16. If no group is that close, closest stays target and the lookup
     * returns null.
     */
    SortedSet<BillsHelper> getClosestSizes(AspectRatio target) {
        if (ratioSizes.get(target) != null) {
            return ratioSizes.get(target);
        }
        AspectRatio closest = target;
        float step = 1;// 绝对差值
        float deltaRatio;
        Set<AspectRatio> ratios = getRatios();
        for (AspectRatio ratio : ratios) {
            deltaRatio = Math.abs(target.getRatio() - ratio.getRatio());
            if (deltaRatio < step) {
                step = Math.abs(target.getRatio() - ratio.getRatio());
                closest = ratio;
            }
        }
        return ratioSizes.get(closest);
    }

    void clear() {
        ratioSizes.clear();
    }

    public void remove(AspectRatio ratio) {
        ratioSizes.remove(ratio);
    }

    /**
     * Scans the existing ratios one by one using matches; a size already present returns false and
     * nothing changes. A new group is keyed by of(width, height), the same reduced pair that
     * matches compares against.
     */
    public boolean add(BillsHelper size) {
        for (AspectRatio ratio : ratioSizes.keySet()) {
            if (ratio.matches(size)) {
                final SortedSet<BillsHelper> Sizes = ratioSizes.get(ratio);
                if (Sizes.contains(size)) {
                    return false;
                }
                Sizes.add(size);
                return true;
            }
        }
        // 集合中的Size不在已有的集合中
        SortedSet<BillsHelper> newSizes = new TreeSet<>();
        newSizes.add(size);
        ratioSizes.put(AspectRatio.of(size.getWidth(), size.getHeight()), newSizes);
        return true;
    }

    Set<AspectRatio> getRatios() {
        return ratioSizes.keySet();
    }

    boolean isEmpty() {
        return ratioSizes.isEmpty();
    }
}
