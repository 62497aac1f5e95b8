/*
 * Turns any Bitmap decoder into a BitmapDrawable decoder. The wrapped decoder produces the bitmap
 * resource, which is then wrapped with the app Resources into a lazily created drawable resource,
 * and handles is passed straight through to the wrapped decoder.
 */
package image.resource;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

import java.io.IOException;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.util.Preconditions;

/**
 * resource drawable decoder
 */
public class ResourceDrawableDecoder<DataType> implements ResourceDecoder<DataType, BitmapDrawable> {

    private final ResourceDecoder<DataType, Bitmap> decoder;
    private final Resources resources;

    public ResourceDrawableDecoder(@NonNull Resources resources,
                                   @NonNull ResourceDecoder<DataType, Bitmap> decoder) {
        // Both collaborators are checked at construction, so a null fails here and not at decode
        // time.
        this.resources = Preconditions.checkNotNull(resources);
        this.decoder = Preconditions.checkNotNull(decoder);
    }

    @Override
    public Resource<BitmapDrawable> decode(@NonNull DataType source, int width, int height,
                                      @NonNull Options options) throws IOException {
        Resource<Bitmap> bitmapResource = decoder.decode(source, width, height, options);
        // If the inner decoder returned null, obtain returns null as well, so a decode miss comes
        // back as null.
        return LazyBitmapDrawableResource.obtain(resources, bitmapResource);
    }

    @Override
    public boolean handles(@NonNull DataType source, @NonNull Options options)
            throws IOException {
        return decoder.handles(source, options);
    }
}
