// A stand-in for TelegramGallery's GalleryConfig (com.tangxiaolv.telegramgallery), because that
// library is published only outside the served registries: the picker's limits, passed to
// GalleryActivity in the intent extra "GALLERY_CONFIG".
package com.tangxiaolv.telegramgallery;

import java.io.Serializable;

public class GalleryConfig implements Serializable {
    private final int limitPickPhoto;
    private final boolean singlePhoto;

    private GalleryConfig(Build build) {
        this.limitPickPhoto = build.limitPickPhoto;
        this.singlePhoto = build.singlePhoto;
    }

    /** How many photos may be picked: one for a single-photo picker. */
    int getMaxCount() {
        return singlePhoto ? 1 : limitPickPhoto;
    }

    public static class Build {
        private int limitPickPhoto = 9;
        private boolean singlePhoto = false;

        public Build limitPickPhoto(int limit) {
            this.limitPickPhoto = limit;
            return this;
        }

        public Build singlePhoto(boolean singlePhoto) {
            this.singlePhoto = singlePhoto;
            return this;
        }

        public GalleryConfig build() {
            return new GalleryConfig(this);
        }
    }
}
