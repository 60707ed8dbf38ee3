// Stand-in for the camera device behind CameraX (androidx.camera is not served and a host has no camera):
// a picture is the JPEG file that the run names in the system property "camerax.image", or else a plain
// grey frame; a video is the file named in "camerax.video", or else an empty file.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class StandInDevice {
    private StandInDevice() {
    }

    /** The JPEG bytes of one picture. */
    public static byte[] takeJpeg() throws IOException {
        String supplied = System.getProperty("camerax.image");
        if (supplied != null && !supplied.isEmpty()) {
            return Files.readAllBytes(new File(supplied).toPath());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        plainFrame().compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** One viewfinder frame. */
    public static Bitmap previewFrame() {
        String supplied = System.getProperty("camerax.image");
        if (supplied != null && !supplied.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeFile(supplied);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return plainFrame();
    }

    /** Writes a recorded video to target. */
    public static void recordVideo(File target) throws IOException {
        String supplied = System.getProperty("camerax.video");
        if (supplied != null && !supplied.isEmpty()) {
            Files.copy(new File(supplied).toPath(), target.toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } else {
            Files.write(target.toPath(), new byte[0]);
        }
    }

    private static Bitmap plainFrame() {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        return bitmap;
    }
}
