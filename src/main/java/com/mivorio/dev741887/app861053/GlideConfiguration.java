package com.mivorio.dev741887.app861053;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void a(GlideBuilder builder) {
        // ARGB_8888 stores 4 bytes per pixel, so a 1080×1920 photo decodes to about 8.3 MB.
        builder.decodeFormat = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
