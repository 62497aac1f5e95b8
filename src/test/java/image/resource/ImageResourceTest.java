/*
 * Round-trips a bitmap through this package's image decode and encode classes, built over Glide
 * components. A 16 by 12 red PNG is decoded from a ByteBuffer by ResourceDrawableDecoder, which
 * wraps ByteBufferBitmapDecoder over a Downsampler, and is checked for size and colour. It is then
 * written to a temporary file by BitmapDrawableEncoder, which wraps Glide's BitmapEncoder, and
 * read back. The decode and encode sides share the same bitmap pool and array pool.
 */
package image.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.Downsampler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageResourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void decodesAByteBufferAndEncodesTheDrawableToAFile() throws Exception {
        Bitmap source = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so the pixels survive the round trip
        // exactly.
        source.compress(Bitmap.CompressFormat.PNG, 100, png);

        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // The pool holds 1 << 20 bytes (1 MiB), far more than one 16 by 12 ARGB_8888 bitmap of 768
        // bytes.
        LruBitmapPool pool = new LruBitmapPool(1 << 20);
        LruArrayPool arrays = new LruArrayPool();
        // The header parser lets the Downsampler read the PNG's size before decoding.
        Downsampler downsampler = new Downsampler(
                Collections.singletonList(new DefaultImageHeaderParser()),
                resources.getDisplayMetrics(), pool, arrays);
        Resource<BitmapDrawable> drawable =
                new ResourceDrawableDecoder<>(resources, new ByteBufferBitmapDecoder(downsampler))
                        .decode(ByteBuffer.wrap(png.toByteArray()), 16, 12, new Options());
        Bitmap decoded = drawable.get().getBitmap();
        assertEquals(16, decoded.getWidth());
        assertEquals(12, decoded.getHeight());
        // A pixel inside the image must still be opaque red after decoding.
        assertEquals(Color.RED, decoded.getPixel(5, 5));

        File file = folder.newFile("image.png");
        // encode returns true when the file was written.
        assertTrue(new BitmapDrawableEncoder(pool, new BitmapEncoder(arrays))
                .encode(drawable, file, new Options()));
        Bitmap written = BitmapFactory.decodeFile(file.getPath());
        // Reading the file back with the platform decoder shows that a real image was written.
        assertEquals(16, written.getWidth());
    }
}
