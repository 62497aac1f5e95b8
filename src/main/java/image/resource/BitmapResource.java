/*
 * Wraps a non-null Bitmap together with the pool it goes back to. The size comes from the bitmap's
 * byte count, initialize prepares the bitmap for drawing, and recycle hands it to the pool instead
 * of freeing it.
 */
package image.resource;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.util.Util;

/**
 * bitmap resource
 */
public class BitmapResource implements Resource<Bitmap>, Initializable {

    private final Bitmap bitmap;
    private final BitmapPool pool;

    public BitmapResource(@NonNull Bitmap bitmap, @NonNull BitmapPool pool) {
        this.bitmap = Preconditions.checkNotNull(bitmap, "Bitmap must not be null");
        this.pool = Preconditions.checkNotNull(pool, "BitmapPool must not be null");
    }

    /**
     * Null-tolerant factory: a null bitmap yields null instead of the constructor's precondition
     * failure.
     */
    @Nullable
    public static BitmapResource create(@Nullable Bitmap bitmap, @NonNull BitmapPool bitmapPool) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapResource(bitmap, bitmapPool);
    }

    @Override
    public int getSize() {
        return Util.getBitmapByteSize(bitmap);
    }

    @NonNull
    @Override
    public Class<Bitmap> getResourceClass() {
        return Bitmap.class;
    }

    @NonNull
    @Override
    public Bitmap get() {
        return bitmap;
    }

    @Override
    public void initialize() {
        bitmap.prepareToDraw();
    }

    @Override
    public void recycle() {
        // After this call the pool may give the same bitmap to other requests, so the resource
        // should not be used again.
        pool.put(bitmap);
    }
}
