package blur.image.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapBlurTest {

    /** 10 x 4 pixels: red on the left half, blue on the right. */
    private int[] halves() {
        int[] pixels = new int[40];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 10 < 5 ? Color.RED : Color.BLUE;
        }
        return pixels;
    }

    private Bitmap bitmap(int[] pixels) {
        Bitmap bitmap = Bitmap.createBitmap(10, 4, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 10, 0, 0, 10, 4);
        return bitmap;
    }

    private int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void radiusZeroGivesAnUnblurredCopy() {
        Bitmap photo = bitmap(halves());
        Bitmap copy = BitmapBlur.blur(photo, 0);
        assertNotSame(photo, copy);
        assertArrayEquals(halves(), pixels(copy));
    }

    @Test
    public void aRadiusAveragesTheSquareAroundEachPixelAndLeavesTheInput() {
        Bitmap photo = bitmap(halves());
        Bitmap blurred = BitmapBlur.blur(photo, 1);
        assertEquals(10, blurred.getWidth());
        assertEquals(4, blurred.getHeight());
        assertArrayEquals(halves(), pixels(photo));

        // far from the border the colour stays; beside it, one of the three columns is the other colour
        assertEquals(Color.RED, blurred.getPixel(0, 0));
        assertEquals(Color.BLUE, blurred.getPixel(9, 3));
        assertEquals(Color.argb(255, 170, 0, 85), blurred.getPixel(4, 2));
        assertEquals(Color.argb(255, 85, 0, 170), blurred.getPixel(5, 2));

        // a radius wider than the image repeats the edge pixels: 105 red and 96 blue of 201
        assertEquals(Color.argb(255, 133, 0, 121), BitmapBlur.blur(photo, 100).getPixel(0, 0));
    }
}
