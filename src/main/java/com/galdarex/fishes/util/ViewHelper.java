/*
 * Fills views with app content: an anchor's avatar, a fixed set of sample comment entries, and a
 * resized drawable above or to the left of a TextView's text. The avatar comes from either the
 * anchor's local icon resource, where -1 means none, or its remote icon string, which is loaded
 * through ImageLoader.
 */
package com.galdarex.fishes.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.CommentInfo;
import com.galdarex.fishes.bl.tts.Anchor;

import java.util.List;

public class ViewHelper {

    /**
     * A null anchor, or one with neither a remote nor a local icon, gets the default avatar. An
     * anchor with only a local icon shows that resource directly, without ImageLoader.
     */
    public static void setAnchorAvatar(Context context, ImageView targetView, Anchor anchor) {
        if (anchor == null) {
            targetView.setImageResource(R.drawable.avatar_default);
            return;
        }
        int currentAnchorIcon = anchor.getIcon();
        if (TextUtils.isEmpty(anchor.getDetail().getAnchor().getIcon())) {
            //使用本地头像
            if (-1 != currentAnchorIcon) {
                targetView.setImageResource(currentAnchorIcon);
            } else {
                targetView.setImageResource(R.drawable.avatar_default);
            }
        } else {
            // -1 marks "no local icon", so the default drawable id is substituted before it is
            // handed to placeholderAndError.
            if (-1 == currentAnchorIcon) {
                currentAnchorIcon = R.drawable.avatar_default;
            }

            // The local icon shows while the anchor's picture loads and if it fails.
            ImageLoader.with(context)
                    .placeholderAndError(currentAnchorIcon, currentAnchorIcon)
                    .setModel(anchor.getDetail().getAnchor().getIcon())
                    .intoView(targetView);

        }

    }

    /**
     * Appends five fixed CommentInfo entries in a set order without clearing the list, so calling
     * it twice adds ten. The first entry's text starts with the app name read from resources.
     */
    public static void addDefaultComments(List<CommentInfo> comments) {
        CommentInfo comment = new CommentInfo();
        comment.name = "晨曦微露";
        comment.hint = "公司文员";
        comment.comment =
                MyApplication.getInstance().getString(R.string.app_name) + "这个软件用了一段时间，我觉得非常好用，尤其是成为会员后，配音主播很多，选择性多，主播各有特色。";
        comment.head = R.mipmap.ic_comment_1;
        comments.add(comment);

        CommentInfo comment2 = new CommentInfo();
        comment2.name = "橘子汽水";
        comment2.hint = "短视频编辑者";
        comment2.comment = "转换出来的人声真的很逼真,工作中经常用到，处理会议录音很高效，推荐";
        comment2.head = R.mipmap.ic_comment_2;
        comments.add(comment2);

        CommentInfo comment3 = new CommentInfo();
        comment3.name = "sunnyday99";
        comment3.hint = "保密";
        comment3.comment = "支持的语音风格有很多种，还有一些辅助功能，挺好的";
        comment3.head = R.mipmap.ic_comment_3;
        comments.add(comment3);

        CommentInfo comment4 = new CommentInfo();
        comment4.name = "青柠檬";
        comment4.hint = "路人甲";
        comment4.comment = "识别很准确，文字转换很方便，可以在不同的情况下使用，而且还有各种工具都很实用";
        comment4.head = R.mipmap.ic_comment_4;
        comments.add(comment4);

        CommentInfo comment5 = new CommentInfo();
        comment5.name = "竹";
        comment5.hint = "公司文员";
        comment5.comment = "用了很久了，配出来的声音和真人声音很接近。，蛮不错的。";
        comment5.head = R.mipmap.ic_comment_5;
        comments.add(comment5);
    }

    /**
     * 设置上方的图片
     */
    public static boolean setDrawableTop(Context context, TextView textView, int drawable, int width, int height) {
        // Returns false, changing nothing, when the view is null or the resource does not resolve
        // to a drawable. Otherwise a width or height of -1 falls back to the intrinsic size: a
        // 48x48 drawable with width -1 and height 24 gets bounds of 48 by 24.
        if (textView == null) return false;

        Drawable drawableTop = AppCompatResources.getDrawable(context, drawable);
        if (drawableTop == null) return false;

        width = width == -1 ? drawableTop.getIntrinsicWidth() : width;
        height = height == -1 ? drawableTop.getIntrinsicHeight() : height;
        drawableTop.setBounds(0, 0, width, height);
        // setCompoundDrawables sets all four sides, so any left, right or bottom drawable already
        // on the view is removed.
        textView.setCompoundDrawables(null, drawableTop, null, null);
        return true;
    }

    /**
     * 设置左边的图片
     */
    public static boolean setDrawableLeft(Context context, TextView textView, int drawable, int width, int height) {
        if (textView == null) return false;

        Drawable drawableLeft = AppCompatResources.getDrawable(context, drawable);
        if (drawableLeft == null) return false;

        width = width == -1 ? drawableLeft.getIntrinsicWidth() : width;
        height = height == -1 ? drawableLeft.getIntrinsicHeight() : height;
        drawableLeft.setBounds(0, 0, width, height);
        // As in setDrawableTop, the other three sides are cleared.
        textView.setCompoundDrawables(drawableLeft, null, null, null);
        return true;
    }


}
