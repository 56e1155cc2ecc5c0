/*
 * Checks BitmapUtils' image scaling on real pixels. It builds solid or two-colour bitmaps, either
 * through TestMedia as JPEG files or in memory with photo(), runs checkBitmap, scaleCenterCrop and
 * convertSameSize on them, and asserts the resulting sizes and the colours at chosen points. Every
 * crop and fit targets a 720x600 frame.
 */
package com.ralvetro.friendshipdayvideomaker;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ralvetro.friendshipdayvideomaker.source.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric draw for real, so eraseColor, drawRect and getPixel act
 * on actual pixel data that the colour assertions can read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    // A w x h photo of colour a, whose part from (x, y) on is colour b.
    static Bitmap photo(int w, int h, int a, int b, int x, int y) {
        // ARGB_8888 keeps the exact RED and BLUE values, so getPixel can be compared with Color
        // constants. Example: photo(1440, 600, RED, BLUE, 720, 0) gives a red left half and a blue
        // right half.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(a);
        Paint paint = new Paint();
        paint.setColor(b);
        // The rectangle runs from (x, y) to the bitmap's bottom-right corner, so colour b covers
        // everything right of x and below y.
        new Canvas(bitmap).drawRect(x, y, w, h, paint);
        return bitmap;
    }

    static void size(Bitmap bitmap, int w, int h) {
        assertEquals(w, bitmap.getWidth());
        assertEquals(h, bitmap.getHeight());
    }

    @Test
    public void checkBitmapKeepsAtLeastFrameSize() throws Exception {
        // Each expected size is the source divided by a whole factor: 3000x2500 by 4 gives
        // 750x625, 2000x1300 by 2 gives 1000x650, and the last two are divided by 1.
        size(BitmapUtils.checkBitmap(TestMedia.image("DCIM/", "big.jpg", 3000, 2500, Color.RED)), 750, 625);
        size(BitmapUtils.checkBitmap(TestMedia.image("DCIM/", "wide.jpg", 2000, 1300, Color.RED)), 1000, 650);
        size(BitmapUtils.checkBitmap(TestMedia.image("DCIM/", "wide2.jpg", 1440, 600, Color.RED)), 1440, 600);
        size(BitmapUtils.checkBitmap(TestMedia.image("DCIM/", "small.jpg", 300, 600, Color.RED)), 300, 600);
    }

    @Test
    public void cropFillsAndFitCentresWholePhoto() {
        Bitmap wide = photo(1440, 600, Color.RED, Color.BLUE, 720, 0);
        Bitmap crop = BitmapUtils.scaleCenterCrop(wide, 720, 600);
        size(crop, 720, 600);
        // 360 columns cropped from each side: the colour change lands in the middle.
        assertEquals(Color.RED, crop.getPixel(0, 300));
        assertEquals(Color.RED, crop.getPixel(355, 300));
        assertEquals(Color.BLUE, crop.getPixel(365, 300));
        assertEquals(Color.BLUE, crop.getPixel(719, 300));

        // Tall photo: red top 100 rows, blue below; the crop (scaled 2.4) shows rows 175..425: all blue.
        Bitmap tall = photo(300, 600, Color.RED, Color.BLUE, 0, 100);
        Bitmap tallCrop = BitmapUtils.scaleCenterCrop(tall, 720, 600);
        size(tallCrop, 720, 600);
        assertEquals(Color.BLUE, tallCrop.getPixel(360, 0));
        // The fitted photo keeps scale 1 here, because min(720/300, 600/600) = 1 and the height
        // sets the limit, so the margin on each side is (720 - 300) / 2 = 210.
        Bitmap frame = BitmapUtils.convertSameSize(tall, tallCrop, 720, 600);
        size(frame, 720, 600);
        // The whole photo at x 210..510, its red top showing; the crop's blue at the sides.
        assertEquals(Color.RED, frame.getPixel(360, 5));
        assertEquals(Color.RED, frame.getPixel(215, 5));
        assertEquals(Color.RED, frame.getPixel(505, 5));
        assertEquals(Color.BLUE, frame.getPixel(205, 5));
        assertEquals(Color.BLUE, frame.getPixel(515, 5));
        // Row 595 of the fitted photo comes from below source row 100, which is blue.
        assertEquals(Color.BLUE, frame.getPixel(360, 595));
    }
}
