// Stand-in for CameraX's ImageProxy (androidx.camera is not served): a frame's planes, closed when
// the analyzer is done with it.
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    PlaneProxy[] getPlanes();

    @Override
    void close();

    interface PlaneProxy {
        ByteBuffer getBuffer();
    }
}
