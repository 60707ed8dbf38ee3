// Stand-in for CameraX's SurfaceOrientedMeteringPointFactory (androidx.camera is not served): maps a point
// of a width x height surface to a frame point.
package androidx.camera.core;

public class SurfaceOrientedMeteringPointFactory {
    private final float width;
    private final float height;

    public SurfaceOrientedMeteringPointFactory(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint(x / width, y / height);
    }
}
