/*
 * Tests, under Robolectric, the photo filter pipeline: the curve lookup table, per-channel curve
 * mapping, tone-curve point ordering, the preset pack and the thumbnail list. Most tests filter a
 * fresh 2x2 bitmap from photo() and read it back with pixels(), so results compare as plain arrays
 * of four ARGB ints. The native library is loaded once before any test runs.
 */
package com.zomato.photofilters.imageprocessors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jalverix.dslrblur.FiltersActivity;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubFilter;
import com.zomato.photofilters.utils.ThumbnailItem;
import com.zomato.photofilters.utils.ThumbnailsManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import photo.filter.support.curve.CurveInterpolator;
import photo.filter.support.curve.CurvePoint;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @BeforeClass
    public static void loadTheNativeLibrary() throws Exception {
        // FiltersActivity loads NativeImageProcessor when its class is first used
        Class.forName(FiltersActivity.class.getName());
    }

    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Three opaque pixels and one half-transparent one, so the tests can see whether alpha
        // survives filtering.
        bitmap.setPixels(new int[]{Color.rgb(40, 90, 160), Color.rgb(200, 30, 120),
                Color.argb(128, 10, 250, 60), Color.rgb(128, 128, 128)}, 0, 2, 0, 0, 2, 2);
        return bitmap;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[4];
        // Reads row by row with a stride of 2, matching the order in which photo() wrote the
        // pixels.
        bitmap.getPixels(pixels, 0, 2, 0, 0, 2, 2);
        return pixels;
    }

    @Test
    public void theCurveTablePassesThroughItsPointsWithinZeroTo255() {
        int[] table = CurveInterpolator.buildLookupTable(new CurvePoint[]{
                new CurvePoint(30, 10), new CurvePoint(64, 40), new CurvePoint(192, 215), new CurvePoint(230, 255)});
        // One entry per input level, 0 to 255.
        assertEquals(256, table.length);
        assertEquals(10, table[30]);
        assertEquals(40, table[64]);
        assertEquals(215, table[192]);
        assertEquals(255, table[230]);
        // level with the end points outside them
        assertEquals(10, table[0]);
        assertEquals(255, table[255]);
        // For these points each level is at least the one before it and at most 255.
        for (int x = 1; x < 256; x++) {
            assertEquals(true, table[x] >= table[x - 1] && table[x] <= 255);
        }
        // a curve that overshoots is clamped
        int[] steep = CurveInterpolator.buildLookupTable(new CurvePoint[]{
                new CurvePoint(0, 0), new CurvePoint(100, 250), new CurvePoint(110, 0), new CurvePoint(255, 255)});
        for (int level : steep) {
            assertEquals(true, level >= 0 && level <= 255);
        }
    }

    @Test
    public void curvesMapEachChannelThroughTheMasterThenItsOwnAndKeepAlpha() {
        int[] identity = new int[256];
        int[] invert = new int[256];
        int[] half = new int[256];
        for (int i = 0; i < 256; i++) {
            identity[i] = i;
            invert[i] = 255 - i;
            half[i] = i / 2;
        }
        Bitmap bitmap = photo();
        // The first table acts on every channel and the next three act on red, green and blue in
        // turn: for (40,90,160), red 40→215→107, green 90→165→165 and blue 160→95→160, while the
        // 128 alpha is kept.
        ImageProcessor.applyCurves(invert, half, identity, invert, bitmap);
        assertArrayEquals(new int[]{Color.rgb(107, 165, 160), Color.rgb(27, 225, 120),
                Color.argb(128, 122, 5, 60), Color.rgb(63, 127, 128)}, pixels(bitmap));
    }

    @Test
    public void aToneCurveGivenOutOfOrderIsSortedWithEachPointKeepingItsLevel() {
        CurvePoint[] inOrder = {new CurvePoint(0, 0), new CurvePoint(128, 60), new CurvePoint(255, 255)};
        CurvePoint[] reversed = {new CurvePoint(255, 255), new CurvePoint(128, 60), new CurvePoint(0, 0)};
        // The other three curves are null, and the reversed points must give the same pixels as
        // the sorted ones.
        assertArrayEquals(pixels(new ToneCurveSubFilter(inOrder, null, null, null).process(photo())),
                pixels(new ToneCurveSubFilter(reversed, null, null, null).process(photo())));
    }

    @Test
    public void thePresetsLookDistinctAndAFilterWithoutStepsChangesNothing() {
        Set<String> looks = new HashSet<>();
        List<Filter> presets = FilterPack.getFilterPack(RuntimeEnvironment.getApplication());
        for (Filter preset : presets) {
            // The pixel array's text is the set key, so two presets that give the same pixels
            // count once.
            looks.add(java.util.Arrays.toString(pixels(preset.processFilter(photo()))));
        }
        looks.add(java.util.Arrays.toString(pixels(photo())));
        // Adding the unfiltered photo means that no preset may match another preset or leave the
        // photo as it was.
        assertEquals(presets.size() + 1, looks.size());

        assertArrayEquals(pixels(photo()), pixels(new Filter().processFilter(photo())));
    }

    @Test
    public void theListGivesTheNoFilterEntryAFilterAndEachEntryItsOwnThumbnail() {
        Bitmap thumbnail = photo();
        // Empties the manager's list so that thumbs left by other tests do not change the count.
        ThumbnailsManager.clearThumbs();
        // Both entries share one source bitmap, and only the second one has a filter.
        ThumbnailItem none = new ThumbnailItem();
        none.image = thumbnail;
        ThumbnailsManager.addThumb(none);
        ThumbnailItem warm = new ThumbnailItem();
        warm.image = thumbnail;
        warm.filter = FilterPack.getFilterPack(RuntimeEnvironment.getApplication()).get(0);
        ThumbnailsManager.addThumb(warm);

        List<ThumbnailItem> items = ThumbnailsManager.processThumbs(RuntimeEnvironment.getApplication());
        assertEquals(2, items.size());
        // The entry without a filter is given one that leaves the pixels unchanged.
        assertArrayEquals(pixels(photo()), pixels(items.get(0).filter.processFilter(photo())));
        assertArrayEquals(pixels(photo()), pixels(items.get(0).image));
        // The filtered entry gets a new bitmap, and the shared source keeps its pixels.
        assertNotSame(thumbnail, items.get(1).image);
        assertArrayEquals(pixels(photo()), pixels(thumbnail));
    }
}
