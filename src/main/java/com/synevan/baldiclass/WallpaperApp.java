package com.synevan.baldiclass;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.squareup.picasso.Picasso;

/**
 * Connects the image libraries to the app once: Fresco (details and GIF screens) with native code
 * off, and the Picasso singleton that the adapters reach with Picasso.get().
 */
public class WallpaperApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this).experiment()
                .setNativeCodeDisabled(true).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build();
        Fresco.initialize(this, config, null, false);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // a host that makes the application again in one process keeps the first instance
        }
    }
}
