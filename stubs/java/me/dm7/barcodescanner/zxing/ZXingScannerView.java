// A stand-in for ZXingScannerView of the me.dm7.barcodescanner:zxing library, because that library is
// not served and this host has no camera. The "camera" is the image file named by the system property
// zxing.scanner.image: once started, the view shows that image and hands it to ZXing core, which decodes
// it for real; a decoded code goes to the ResultHandler on the main thread. No image, or nothing found
// in it, means nothing is seen and no result comes.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ZXingScannerView extends ImageView {

    /** System property naming the image file the stand-in camera sees. */
    public static final String IMAGE_PROPERTY = "zxing.scanner.image";

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler mResultHandler;
    private List<BarcodeFormat> mFormats;
    private boolean mFlash;
    private boolean mCameraOn;

    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            scanFrame();
        }
    };

    public ZXingScannerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void setFormats(List<BarcodeFormat> formats) {
        mFormats = new ArrayList<>(formats);
    }

    public boolean getFlash() {
        return mFlash;
    }

    public void setFlash(boolean flag) {
        mFlash = flag;
    }

    /** The frame is looked at once the caller's current work on the main thread is done. */
    public void startCamera() {
        mCameraOn = true;
        removeCallbacks(mScan);
        post(mScan);
    }

    public void stopCamera() {
        mCameraOn = false;
        removeCallbacks(mScan);
        setImageDrawable(null);
    }

    private void scanFrame() {
        if (!mCameraOn) return;

        String imagePath = System.getProperty(IMAGE_PROPERTY);
        if (imagePath == null || !new File(imagePath).exists()) return;

        Bitmap frame = BitmapFactory.decodeFile(imagePath);
        if (frame == null) return;
        setImageDrawable(new BitmapDrawable(getResources(), frame));

        Result result = decode(frame);
        if (result != null && mResultHandler != null) {
            mResultHandler.handleResult(result);
        }
    }

    private Result decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (mFormats != null) hints.put(DecodeHintType.POSSIBLE_FORMATS, mFormats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            return reader.decodeWithState(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
