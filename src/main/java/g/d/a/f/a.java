package g.d.a.f;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * An entry of the filters list: its thumbnail and its filter.
 */
public class a {
    public Bitmap a;
    public Filter b;
}
