/*
 * An immutable width and height pair. equals and hashCode use both fields and compareTo orders by
 * area, so it can serve as a key in hash maps and sorted sets.
 */
package com.galdarex.fishes.bl.camera;

/**
 * A camera picture or preview size in pixels. Sizes order by area, so in a sorted set the last
 * one is the largest; equal width and height make equal sizes.
 */
public class BillsHelper implements Comparable<BillsHelper> {
    private final int width;
    private final int height;

    public BillsHelper(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BillsHelper)) {
            return false;
        }
        BillsHelper size = (BillsHelper) o;
        return width == size.width && height == size.height;
    }

    /**
     * The width is rotated by 16 bits (Integer.SIZE / 2) and XORed with the height. For example,
     * 720x1280 hashes to 47187200 and 1280x720 to 83886800.
     */
    @Override
    public int hashCode() {
        // Rotating the height keeps e.g. 720x1280 and 1280x720 apart.
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    @Override
    public int compareTo(BillsHelper another) {
        // The areas are multiplied as long, so sizes beyond 46340x46340 cannot overflow int.
        long area = (long) width * height;
        long anotherArea = (long) another.width * another.height;
        if (area != anotherArea) {
            return area < anotherArea ? -1 : 1;
        }
        // Equal areas fall back to width. 1280x720 and 720x1280 both cover 921600 pixels, and the
        // wider 1280x720 sorts after.
        return Integer.compare(width, another.width);
    }
}
