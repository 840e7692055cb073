/*
 * Integer geometry for a grid of three columns and one to three rows: the pixel bounds of a cell,
 * a fixed grid size for each row count, and the number shown on a cell in ascending or descending
 * order. Each method rejects row counts outside 1 to 3 and cell indexes outside 0 to rows*3-1.
 */
package com.galdarex.fishes.ui.tools;

final class GridMath {
    // Returns the cell as {x, y, width, height} in a grid of three columns.
    static int[] cellBounds(int width, int height, int rows, int number) {
        if (rows < 1 || rows > 3 || width < 3 || height < rows || number < 0 || number >= rows * 3) {
            throw new IllegalArgumentException("Invalid grid");
        }
        int column = number % 3;
        int row = number / 3;
        // Multiplying in long avoids overflow, and deriving each width from floored edges makes
        // cells tile exactly: width 100 gives edges 0, 33, 66, 100 and widths 33, 33, 34.
        int left = (int) ((long) column * width / 3);
        int right = (int) ((long) (column + 1) * width / 3);
        int top = (int) ((long) row * height / rows);
        int bottom = (int) ((long) (row + 1) * height / rows);
        return new int[]{left, top, right - left, bottom - top};
    }

    static int[] gridSize(int rows) {
        if (rows < 1 || rows > 3) {
            throw new IllegalArgumentException("Unsupported rows");
        }
        // Three rows give {3, 4}; fewer give {9, rows*4}, so two rows give {9, 8}.
        return rows == 3 ? new int[]{3, 4} : new int[]{9, rows * 4};
    }

    static int displayNumber(int rows, int number, boolean ascending) {
        if (rows < 1 || rows > 3 || number < 0 || number >= rows * 3) {
            throw new IllegalArgumentException("Invalid number");
        }
        // Descending counts down from rows*3: with two rows, index 0 shows 6 and index 5 shows 1.
        return ascending ? number + 1 : rows * 3 - number;
    }
}
