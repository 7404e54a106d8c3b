// Stand-in for the framework's MediaStore.Images.Media.getBitmap under Robolectric, whose own
// version reads no file: a shadow of android.provider.MediaStore.Images.Media, registered for
// every test in robolectric.properties. As on a device, it decodes the stream that the
// ContentResolver opens for the Uri (Robolectric host only).
package host;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class ShadowMediaStoreImages {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream input = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(input);
        }
    }
}
