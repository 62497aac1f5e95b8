/*
 * Decodes bitmaps from a ByteBuffer by exposing the buffer as an InputStream and handing that
 * stream to the Downsampler, which sizes the result to the requested width and height.
 */
package image.resource;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.Downsampler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.util.ByteBufferUtil;

/**
 * byte buffer bitmap decoder
 */
public class ByteBufferBitmapDecoder implements ResourceDecoder<ByteBuffer, Bitmap> {
    private final Downsampler downsampler;

    public ByteBufferBitmapDecoder(Downsampler downsampler) {
        this.downsampler = downsampler;
    }

    @Override
    public Resource<Bitmap> decode(@NonNull ByteBuffer source, int width, int height,
                              @NonNull Options options) throws IOException {
        // The Downsampler reads from streams, so the buffer is exposed as one.
        InputStream is = ByteBufferUtil.toStream(source);
        return downsampler.decode(is, width, height, options);
    }

    @Override
    public boolean handles(@NonNull ByteBuffer source, @NonNull Options options) {
        // Whether the data is accepted is left entirely to the Downsampler's check.
        return downsampler.handles(source);
    }
}
