package com.daimajia.slider.library;

import android.content.Context;
import android.util.Log;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

/**
 * Hands out one shared Picasso instance, built lazily on first request unless one was injected
 * through setPicasso.
 */
public class ImageSliderPicassoFactory
{
    private static transient Picasso picasso;

    public static Picasso getPicasso(final Context context)
    {
        // The null check is not synchronized, so two threads arriving together can each build an
        // instance and the last one assigned wins.
        if (picasso == null)
        {
            final Picasso.Builder builder = new Picasso.Builder(context);
            Log.i("getPicasso()", "OkHttp3Downloader used");
            builder.downloader(new OkHttp3Downloader(context));
            picasso = builder.build();
            return picasso;
        }
        else
        {
            return picasso;
        }
    }

    /**
     * Replaces the shared instance; passing null makes the next getPicasso call build a fresh
     * OkHttp3-backed one.
     */
    public static void setPicasso(final Picasso picasso)
    {
        ImageSliderPicassoFactory.picasso = picasso;
    }

}
