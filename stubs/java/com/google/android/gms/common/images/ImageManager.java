// Stand-in for play-services-base's ImageManager: in-process, written from this project's callers.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

/**
 * Loads images through the content resolver. There is no cache and no placeholder.
 */
public final class ImageManager
{
    private final Context context;

    private ImageManager(Context context)
    {
        this.context = context;
    }

    public static ImageManager create(Context context)
    {
        return new ImageManager(context);
    }

    /**
     * Reads and decodes the image on the calling thread, then hands it to the listener on the main
     * thread: a BitmapDrawable, or a null drawable when the uri can't be read or decoded.
     */
    public void loadImage(final OnImageLoadedListener listener, final Uri uri)
    {
        Drawable loaded = null;
        try
        {
            // The real ImageManager loads away from the calling thread; here loadImage does not
            // return until this read and decode finish.
            InputStream stream = context.getContentResolver().openInputStream(uri);
            try
            {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                if (bitmap != null)
                {
                    loaded = new BitmapDrawable(context.getResources(), bitmap);
                }
            }
            finally
            {
                stream.close();
            }
        }
        catch (Exception e)
        {
            // Unreadable: the listener gets a null drawable.
        }

        final Drawable drawable = loaded;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onImageLoaded(uri, drawable, drawable != null);
            }
        });
    }

    public interface OnImageLoadedListener
    {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }
}
