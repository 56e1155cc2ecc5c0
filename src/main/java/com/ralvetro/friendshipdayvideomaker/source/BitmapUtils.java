/*
 * Decodes photos and resizes them into fixed-size bitmaps, either cropped to fill the target or
 * fitted over a stretched background. Both paths share one helper that draws a scaled source
 * centred on a canvas.
 */
package com.ralvetro.friendshipdayvideomaker.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ralvetro.friendshipdayvideomaker.MyApplication;

public class BitmapUtils {

    /**
     * Decodes the photo with the largest power-of-two sample size that keeps it at least
     * defaultWidth x defaultHeight (or at full size when it is smaller).
     */
    public static Bitmap checkBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles while the next halving still meets both minimums; 4000 x 3000 against 720 x 600
        // stops at 4, since 8 would give 500 x 375.
        while (options.outWidth / (sample * 2) >= MyApplication.defaultWidth
                && options.outHeight / (sample * 2) >= MyApplication.defaultHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales src to fill w x h and crops the overflow evenly from both sides.
     */
    public static Bitmap scaleCenterCrop(Bitmap src, int w, int h) {
        // The larger ratio fills both sides: 1000 x 500 into 720 x 600 scales by 1.2 to 1200 x 600
        // and crops 240 px from each side.
        float scale = Math.max((float) w / src.getWidth(), (float) h / src.getHeight());
        return draw(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), src, w, h, scale);
    }

    /**
     * A new w x h bitmap: crop stretched as the background, the whole of bmp fitted and centred on
     * top.
     */
    public static Bitmap convertSameSize(Bitmap bmp, Bitmap crop, int w, int h) {
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(crop, null, new RectF(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        // The smaller ratio keeps all of bmp inside, leaving the stretched crop visible in the
        // margins.
        float scale = Math.min((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
        return draw(result, bmp, w, h, scale);
    }

    // Draws src scaled by scale and centred in the w x h target.
    private static Bitmap draw(Bitmap target, Bitmap src, int w, int h, float scale) {
        float sw = src.getWidth() * scale, sh = src.getHeight() * scale;
        // Offsets go negative when the source overflows, and the canvas clips what falls outside.
        RectF dst = new RectF((w - sw) / 2, (h - sh) / 2, (w + sw) / 2, (h + sh) / 2);
        new Canvas(target).drawBitmap(src, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        return target;
    }
}
