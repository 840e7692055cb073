/*
 * Pairs a Bitmap with its index; they start at 0 and null.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import android.graphics.Bitmap;

/**
 * 图片碎片信息
 */
public class ImagePiece {
    public int index = 0;//图片的索引值
    public Bitmap bitmap = null;
}
