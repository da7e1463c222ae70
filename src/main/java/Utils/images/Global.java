/*
 * Returns the process-wide Universal Image Loader, configuring it with library defaults on first
 * use.
 */
package Utils.images;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 共用的 Universal Image Loader（未初始化时先初始化）。
 */
public class Global {

    public static ImageLoader getImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // init runs only once; later calls skip it, so the first caller's context supplies the
        // configuration.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        return imageLoader;
    }
}
