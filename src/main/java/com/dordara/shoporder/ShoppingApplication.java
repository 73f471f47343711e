/*
 * Configures the Universal Image Loader singleton once when the application process starts, before
 * any screen can ask it to load an image.
 */
package com.dordara.shoporder;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class ShoppingApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        setImageLoaderConfig();
    }

    private void setImageLoaderConfig() {
        // Decoded bitmaps are held in memory at up to 480x800. Three download threads run at a
        // lowered priority. The disk cache is capped at 50 × 1024 × 1024 = 52428800 bytes and 100
        // files, with files named by the MD5 of the image URI. LIFO means the most recently
        // requested image loads first. The downloader uses a 5000 ms connect timeout and a 30000
        // ms read timeout.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(100)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this , 5 * 1000 , 30 * 1000))
                .build();

        ImageLoader.getInstance().init(configuration);
    }
}
