package galdabex.flashlight.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Gives the Universal Image Loader, set up on first use with the application context.
 */
public class ImageLoader {

    public static com.nostra13.universalimageloader.core.ImageLoader getInstance(Context ctx){
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if(!loader.isInited()){
            loader.init(ImageLoaderConfiguration.createDefault(ctx.getApplicationContext()));
        }
        return loader;
    }
}
