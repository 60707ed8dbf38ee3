// Stand-in for CameraX's ImageCapture (androidx.camera is not served): takePicture writes the stand-in
// device's picture (StandInDevice) to the stream or file the caller asks for, then reports on the executor.
package androidx.camera.core;

import android.net.Uri;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    private final int targetAspectRatio;
    private int targetRotation;
    private int flashMode = FLASH_MODE_OFF;

    private ImageCapture(Builder builder) {
        targetAspectRatio = builder.targetAspectRatio;
        flashMode = builder.flashMode;
    }

    /**
     * The rotation is only stored here; the picture is written unchanged, while CameraX applies
     * the target rotation to the saved image's orientation.
     */
    public void setTargetRotation(int rotation) {
        targetRotation = rotation;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        if (!isBound()) {
            executor.execute(() -> callback.onError(
                    new ImageCaptureException("Not bound to a valid Camera", null)));
            return;
        }
        try {
            // The flash mode and target aspect ratio are stored but never affect the picture,
            // unlike CameraX, which applies both to the capture.
            byte[] jpeg = StandInDevice.takeJpeg();
            if (options.stream != null) {
                options.stream.write(jpeg);
                options.stream.flush();
            } else {
                try (OutputStream out = new FileOutputStream(options.file)) {
                    out.write(jpeg);
                }
            }
            Uri saved = options.file != null ? Uri.fromFile(options.file) : null;
            executor.execute(() -> callback.onImageSaved(new OutputFileResults(saved)));
        } catch (Exception ex) {
            executor.execute(() -> callback.onError(new ImageCaptureException(ex.getMessage(), ex)));
        }
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static final class OutputFileOptions {
        final OutputStream stream;
        final File file;

        private OutputFileOptions(OutputStream stream, File file) {
            this.stream = stream;
            this.file = file;
        }

        public static final class Builder {
            private final OutputStream stream;
            private final File file;

            public Builder(OutputStream stream) {
                this.stream = stream;
                this.file = null;
            }

            public Builder(File file) {
                this.stream = null;
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(stream, file);
            }
        }
    }

    public static final class Builder {
        private int targetAspectRatio = 0;
        private int flashMode = FLASH_MODE_OFF;

        public Builder setTargetAspectRatio(int aspectRatio) {
            targetAspectRatio = aspectRatio;
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(this);
        }
    }
}
