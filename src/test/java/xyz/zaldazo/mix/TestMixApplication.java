/*
 * Swaps in a Fresco setup that runs on the JVM: SoLoader goes into test mode first, then Fresco is
 * built with ByteBuffer memory chunks and native code disabled, so no native library is loaded.
 */
package xyz.zaldazo.mix;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/**
 * The app on the JVM host: Fresco without native code.
 */
public class TestMixApplication extends MixApplication {
    @Override
    protected void initFresco() {
        SoLoader.setInTestMode();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true).build());
    }
}
