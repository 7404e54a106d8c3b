package g.d.a.f;

import android.content.Context;
import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the entries of the filters list and makes their thumbnails.
 */
public class b {
    private static final List<a> items = new ArrayList<>();

    /** Adds an entry. */
    public static void a(a item) {
        items.add(item);
    }

    /** Clears the list. */
    public static void b() {
        items.clear();
    }

    /**
     * The entries, each thumbnail replaced by a copy run through its filter. An entry added
     * without a filter gets an empty one, which leaves a photo as it is.
     */
    public static List<a> c(Context context) {
        List<a> processed = new ArrayList<>();
        for (a item : items) {
            if (item.b == null) {
                item.b = new Filter();
            }
            item.a = item.b.processFilter(item.a.copy(Bitmap.Config.ARGB_8888, true));
            processed.add(item);
        }
        return processed;
    }
}
