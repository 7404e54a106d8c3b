/*
 * Shared mutable statics: the server base URL, current tick and shape selections, a watermark
 * flag, and the drawable and color tables those selections can index. Any class can read or
 * overwrite them, and they are not persisted beyond the process.
 */
package com.jalverix.dslrblur.util;

import com.jalverix.dslrblur.R;

public class AppConstants {

    /**
     * RetrofitClient reads this once, when it first builds its cached instance, so changing it
     * afterwards does not redirect requests.
     */
    public static String baseUrl = "http://www.studio.example/photo_effect_dslr_blur/";

    public static int ticSelection = 1;

    public static boolean showWatermark = false;

    public static int shapeSelection = 1;


    /**
     * 33 entries, tic1 to tic33, at indices 0 to 32.
     */
    public static int[] ticIcons = {R.drawable.tic1, R.drawable.tic2, R.drawable.tic3,
            R.drawable.tic4, R.drawable.tic5, R.drawable.tic6, R.drawable.tic7,
            R.drawable.tic8, R.drawable.tic9, R.drawable.tic10, R.drawable.tic11, R.drawable.tic12,
            R.drawable.tic13, R.drawable.tic14, R.drawable.tic15, R.drawable.tic16, R.drawable.tic17,
            R.drawable.tic18, R.drawable.tic19, R.drawable.tic20, R.drawable.tic21, R.drawable.tic22,
            R.drawable.tic23, R.drawable.tic24, R.drawable.tic25, R.drawable.tic26, R.drawable.tic27,
            R.drawable.tic28, R.drawable.tic29, R.drawable.tic30, R.drawable.tic31, R.drawable.tic32,
            R.drawable.tic33};


    /**
     * 32 entries that mix ic_shape_ and ic_save_ drawables, with ic_shape_20 at index 0, so index
     * order does not follow the resource numbers.
     */
    public static int[] shapeIcons = {R.drawable.ic_shape_20, R.drawable.ic_shape_1,
            R.drawable.ic_shape_2, R.drawable.ic_shape_3, R.drawable.ic_shape_4,
            R.drawable.ic_save_4,R.drawable.ic_shape_6,R.drawable.ic_shape_7,R.drawable.ic_shape_22,
            R.drawable.ic_shape_9,R.drawable.ic_shape_10,R.drawable.ic_shape_11,R.drawable.ic_shape_12,
            R.drawable.ic_save_5,R.drawable.ic_shape_14,R.drawable.ic_shape_15,R.drawable.ic_save_6,
            R.drawable.ic_shape_17,R.drawable.ic_save_7,R.drawable.ic_shape_19,R.drawable.ic_save_8,
            R.drawable.ic_save_9,R.drawable.ic_save_10,R.drawable.ic_save_11,R.drawable.ic_save_12,
            R.drawable.ic_save_13,R.drawable.ic_save_14,R.drawable.ic_save_15,R.drawable.ic_save_16,
            R.drawable.ic_save_17,R.drawable.ic_save_18,R.drawable.ic_save_19};


    /**
     * 15 color strings in #RRGGBB form, the format Color.parseColor accepts; index 0 is white.
     */
    public static String[] colorHexes = {"#FFFFFF",
            "#CD7F32", "#F52887", "#C85A17", "#FF0000", "#DC381F", "#000000", "#4863A0",
            "#000080", "#38ACEC", "#00FFFF", "#46C7C7", "#41A317", "#52D017", "#FFFF00"};
}
