/*
 * Adapts a Bitmap encoder to BitmapDrawable resources. The drawable's bitmap is unwrapped into a
 * BitmapResource, and every encoding question is answered by the wrapped encoder, so the strategy
 * and the written output match the wrapped encoder exactly.
 */
package image.resource;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * A {@link ResourceEncoder} for {@link BitmapDrawable} resources that writes Bitmaps to an output.
 */
public class BitmapDrawableEncoder implements ResourceEncoder<BitmapDrawable> {

    private final BitmapPool bitmapPool;
    private final ResourceEncoder<Bitmap> encoder;

    public BitmapDrawableEncoder(BitmapPool bitmapPool,
                                 ResourceEncoder<Bitmap> encoder) {
        this.bitmapPool = bitmapPool;
        this.encoder = encoder;
    }

    @NonNull
    @Override
    public EncodeStrategy getEncodeStrategy(@NonNull Options options) {
        // Delegated so the cache treats drawables the same way it treats their bitmaps.
        return encoder.getEncodeStrategy(options);
    }

    @Override
    public boolean encode(@NonNull Resource<BitmapDrawable> resource, @NonNull File file, @NonNull Options options) {
        // A fresh BitmapResource is built on each call around the drawable's bitmap and tied to
        // the shared pool.
        return encoder.encode(
                new BitmapResource(resource.get().getBitmap(), bitmapPool), file, options);
    }
}
