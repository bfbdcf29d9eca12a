package stubshadows;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.FileNotFoundException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * Stand-in for the gallery's insertImage from a picture file: Robolectric's ImageDecoder cannot
 * read a file source, so the file is decoded with BitmapFactory and inserted as a bitmap, as the
 * platform does after decoding; a file that is missing or no picture throws as on a phone.
 * Otherwise behaves as Robolectric's MediaStore.Images.Media.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowImageFileInsert extends ShadowMediaStore.ShadowImages.ShadowMedia {

    @Implementation
    protected static String insertImage(ContentResolver cr, String imagePath, String name, String description)
            throws FileNotFoundException {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            throw new FileNotFoundException(imagePath);
        }
        return MediaStore.Images.Media.insertImage(cr, bitmap, name, description);
    }
}
