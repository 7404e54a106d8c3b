package photo.filter.support;

import com.jalverix.dslrblur.R;

/**
 * The drawables that the photo filters lay over a photo.
 */
public class Drawables {
    public static final int overlay = R.drawable.overlay;
}
