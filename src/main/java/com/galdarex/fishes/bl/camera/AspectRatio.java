/*
 * Represents a width:height ratio reduced by the greatest common divisor, with one shared instance
 * per reduced pair. of builds or reuses instances from a two-level cache keyed by reduced width,
 * then by reduced height. parse, flip and the Parcelable creator all go through of. Ordering uses
 * the floating-point ratio, while equality and hashing use the reduced integers.
 */
package com.galdarex.fishes.bl.camera;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SparseArrayCompat;

public class AspectRatio implements Comparable<AspectRatio>, Parcelable {
    /**
     * Outer map is keyed by reduced width and inner map by reduced height, so each reduced pair
     * maps to one instance.
     */
    private static final SparseArrayCompat<SparseArrayCompat<AspectRatio>> cache = new SparseArrayCompat<>(16);
    private final int width;
    private final int height;

    private AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AspectRatio of(int x, int y) {
        // Both sides are divided by their GCD first, e.g. of(1920, 1080) has gcd 120 and gives
        // 16:9, the same cached instance that of(16, 9) returns.
        int gcd = gcd(x, y);
        int widthRatio = x / gcd;
        int heightRatio = y / gcd;
        SparseArrayCompat<SparseArrayCompat<AspectRatio>> cache = AspectRatio.cache;
        SparseArrayCompat<AspectRatio> aspectRatios = cache.get(widthRatio);
        if (aspectRatios == null) {
            AspectRatio aspectRatio = new AspectRatio(widthRatio, heightRatio);
            aspectRatios = new SparseArrayCompat<AspectRatio>();
            aspectRatios.put(heightRatio, aspectRatio);
            cache.put(widthRatio, aspectRatios);
            return aspectRatio;
        }
        AspectRatio aspectRatio = aspectRatios.get(heightRatio);
        if (aspectRatio == null) {
            aspectRatio = new AspectRatio(widthRatio, heightRatio);
            aspectRatios.put(heightRatio, aspectRatio);
        }
        return aspectRatio;
    }

    public static AspectRatio parse(String ratio) {
        // Expects the form "x:y", e.g. "4:3". Text without a colon, or with non-integer parts,
        // raises IllegalArgumentException, and the number error is kept as the cause.
        final int position = ratio.indexOf(':');
        if (position == -1) {
            throw new IllegalArgumentException(
                "Malformed aspect ratio: " + ratio);
        }
        try {
            int x = Integer.parseInt(ratio.substring(0, position));
            int y = Integer.parseInt(ratio.substring(position + 1));
            return AspectRatio.of(x, y);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + ratio, e);
        }
    }

    /**
     * Euclid's algorithm, e.g. gcd(1920, 1080) takes remainders 840, 240, 120, 0 and returns 120.
     */
    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    /**
     * Reduces the size the same way as of, so a 1280x720 size matches 16:9.
     */
    public boolean matches(BillsHelper size) {
        int gcd = gcd(size.getWidth(), size.getHeight());
        int x = size.getWidth() / gcd;
        int y = size.getHeight() / gcd;
        return width == x && height == y;
    }

    public AspectRatio flip() {
        return AspectRatio.of(height, width);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (this == obj) {
            return true;
        } else if (obj instanceof AspectRatio) {
            AspectRatio ratio = (AspectRatio) obj;
            return width == ratio.width && height == ratio.height;
        }

        return false;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Width is rotated by 16 bits and then XORed with height, e.g. 16:9 gives (16 << 16) ^ 9 =
     * 1048585.
     */
    @Override
    public int hashCode() {
        // assuming most sizes are <2^16, doing a rotate will give us perfect hashing
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    @Override
    public int compareTo(AspectRatio another) {
        // Ordered by width/height as a float, so 4:3 (1.33) sorts before 16:9 (1.78).
        if (equals(another)) {
            return 0;
        } else if (getRatio() - another.getRatio() > 0) {
            return 1;
        }

        return -1;
    }

    @Override
    public String toString() {
        return width + ":" + height;
    }

    public static final Parcelable.Creator<AspectRatio> CREATOR =
        new Parcelable.Creator<AspectRatio>() {
            @Override
            public AspectRatio[] newArray(int size) {
                return new AspectRatio[size];
            }

            @Override
            public AspectRatio createFromParcel(Parcel source) {
                // Reads width then height, matching the order of writeToParcel, and goes through
                // of so that the cached instance is returned.
                return of(source.readInt(), source.readInt());
            }
        };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    /**
     * Float division, e.g. 9:16 gives 0.5625.
     */
    public float getRatio() {
        return ((float) width) / height;
    }
}
