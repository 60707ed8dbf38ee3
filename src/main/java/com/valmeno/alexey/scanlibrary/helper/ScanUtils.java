/*
 * Finds a document outline in a photo with OpenCV and warps it into an upright rectangular bitmap.
 * Both detectors turn the image into an edge map, take the largest contour and simplify it with
 * approxPolyDP, and can paint the result into a view. sortPoints orders four corners as top-left,
 * top-right, bottom-left, bottom-right, the map keys 0 to 3 that doScan reads, and scalePoints
 * moves points between image and screen sizes.
 */
package com.valmeno.alexey.scanlibrary.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.TypedValue;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public class ScanUtils {
    /**
     * Opaque red; it only makes sense once drawContours has turned the mat into RGBA.
     */
    static Scalar CONTOUR_COLOR = new Scalar(255, 0, 0, 255); //RGBA

    public static List<Point> doDetection(Bitmap src){
        return doDetection(src, null, false);
    }

    /**
     * Returns the simplified outline of the largest contour, which may have any number of
     * vertices; when debug is true, dst must be a view to paint into.
     */
    public static List<Point> doDetection(Bitmap src, ImageView dst, boolean debug){
        Mat img = new Mat();
        Utils.bitmapToMat(src, img);
        // Convert to grayscale
        Imgproc.cvtColor(img, img, Imgproc.COLOR_RGB2GRAY, 4);
        // A 9-pixel median removes speckle while keeping the paper edges sharp for the threshold.
        Imgproc.medianBlur(img, img, 9);

        // Block 11 with offset 2, inverted, so pixels darker than their local mean become 255.
        Imgproc.adaptiveThreshold(img, img, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY_INV, 11, 2);


        Imgproc.Canny(img, img, 50, 80);
        int dilationSize = 2;

        // A 4x4 rectangle thickens the Canny edges so broken borders join into one closed contour.
        Imgproc.dilate(img, img, Imgproc.getStructuringElement(Imgproc.MORPH_RECT,
                new Size(2 * dilationSize, 2 * dilationSize)));

        MatOfPoint biggestContour = getBiggestContour(img);
        MatOfPoint2f newPoints = new MatOfPoint2f(biggestContour.toArray());

        MatOfPoint2f approxCurve = new MatOfPoint2f();
        double peri = Imgproc.arcLength(newPoints, true);
        // Tolerance is 6% of the perimeter, so a 2000-pixel outline may deviate 120 pixels, which
        // folds ragged edges into a few corners.
        Imgproc.approxPolyDP(newPoints, approxCurve, peri * 0.06, true);

        if(debug){
            drawContours(img, dst, approxCurve, biggestContour);
        }

        return approxCurve.toList();
    }

    /**
     * Variant that blurs, dilates with a 9x9 rectangle and runs an L2 Canny, then redraws straight
     * Hough segments to bridge gaps before taking the biggest contour.
     */
    public static List<Point> doDetection2(Bitmap src, ImageView dst, boolean debug){
        Mat img = new Mat();
        Utils.bitmapToMat(src, img);
        Imgproc.cvtColor(img, img, Imgproc.COLOR_RGB2GRAY, 4);


        Imgproc.GaussianBlur(img, img, new Size(3, 3), 0);
        int dilSize=3;

        Imgproc.dilate(img, img, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3 * dilSize, 3 * dilSize)));

        Imgproc.Canny(img, img, 0, 84, 3, true);

        Mat lines = new Mat();
        int threshold = 15;
        double minLineSize = 50;
        double lineGap = 100;
        // 1 pixel and 1 degree resolution, 15 votes, segments of at least 50 pixels, gaps up to
        // 100 pixels merged.
        Imgproc.HoughLinesP(img, lines, 1, Math.PI/180, threshold, minLineSize, lineGap);
        for (int x = 0; x < lines.rows(); x++)
        {
            double[] vec = lines.get(x, 0);
            double x1 = vec[0],
                    y1 = vec[1],
                    x2 = vec[2],
                    y2 = vec[3];
            Point start = new Point(x1, y1);
            Point end = new Point(x2, y2);

            // On the single-channel edge map only the first scalar value, 255, applies, so each
            // segment becomes a 4-pixel-wide edge.
            Imgproc.line(img, start, end, new Scalar(255, 0, 0, 255), 4);
        }

        Imgproc.dilate(img, img, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(2 * dilSize, 2 * dilSize)));
        MatOfPoint biggestContour2 = getBiggestContour(img);
        MatOfPoint2f newPoints2 = new MatOfPoint2f(biggestContour2.toArray());
        MatOfPoint2f approxCurve2 = new MatOfPoint2f();
        double peri2 = Imgproc.arcLength(newPoints2, true);
        Imgproc.approxPolyDP(newPoints2, approxCurve2, peri2 * 0.06, true);

        if(debug){
            drawContours(img, dst, approxCurve2, biggestContour2);
        }

        return approxCurve2.toList();
    }

    /**
     * Converts img to RGBA in place, then fills every listed contour in red, since index -1 draws
     * all entries and thickness -1 fills.
     */
    private static void drawContours(Mat img, ImageView dst, MatOfPoint2f data, MatOfPoint biggest){
        List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
        contours.add(new MatOfPoint(data.toArray()));
        contours.add(biggest);

        Imgproc.cvtColor(img, img, Imgproc.COLOR_GRAY2RGBA, 4);

        Imgproc.drawContours(img, contours, -1, CONTOUR_COLOR, -1);

        Bitmap finalBitmap = Bitmap.createBitmap(img.cols(), img.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(img, finalBitmap);

        dst.setImageBitmap(finalBitmap);
    }

    /**
     * Picks the contour with the largest area; ties keep the earlier one, all-zero areas return
     * the first, and no contours makes contours.get(0) throw.
     */
    private static MatOfPoint getBiggestContour(Mat mat){
        List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
        Imgproc.findContours(mat, contours, new Mat(), Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_SIMPLE);

        double maxArea=0;
        int biggestIndex = 0;
        //Counter is integer, that points to index of contour currently being checked
        for (int counter = 0; counter != contours.size();counter++)
        {
            double contourArea = Imgproc.contourArea(contours.get(counter));//Store area of contour [counter] in temporary double
            if (contourArea > maxArea)
            {
                biggestIndex = counter;
                maxArea = contourArea;
            }
        }
        return contours.get(biggestIndex);
    }

    /**
     * pts must hold keys 0 to 3 as top-left, top-right, bottom-left and bottom-right, matching the
     * order of dest; a missing key throws on pts.get.
     */
    public static Bitmap doScan(Bitmap src, Map<Integer, PointF> pts) {
        Point point1, point2, point3, point4;
        List<Point> source = new ArrayList<>();
        List<Point> dest = new ArrayList<>();
        Mat startM, endM;
        double width1 = Math.sqrt(Math.pow(pts.get(3).x - pts.get(2).x, 2) + Math.pow(pts.get(3).y - pts.get(2).y, 2));
        double width2 = Math.sqrt(Math.pow((pts.get(1).x - pts.get(0).x), 2) + Math.pow((pts.get(1).y - pts.get(0).y), 2));
        double height1 = Math.sqrt(Math.pow((pts.get(1).y - pts.get(3).y), 2) + Math.pow((pts.get(1).x - pts.get(3).x), 2));
        double height2 = Math.sqrt(Math.pow((pts.get(0).y - pts.get(2).y), 2) + Math.pow((pts.get(0).x - pts.get(2).x), 2));
        // The longer of each pair of opposite edges sets the output size, so top 300 and bottom
        // 320 give a width of 320.
        double finalWidth = (width1 > width2) ? width1 : width2;
        double finalHeight = (height1 > height2) ? height1 : height2;
        dest.add(new Point(0, 0));
        dest.add(new Point(finalWidth - 1, 0));
        dest.add(new Point(0, finalHeight - 1));
        dest.add(new Point(finalWidth - 1, finalHeight - 1));

        point1 = new Point(pts.get(0).x, pts.get(0).y);
        point2 = new Point(pts.get(1).x, pts.get(1).y);
        point3 = new Point(pts.get(2).x, pts.get(2).y);
        point4 = new Point(pts.get(3).x, pts.get(3).y);
        source.add(point1);
        source.add(point2);
        source.add(point3);
        source.add(point4);

        // convert to matrix
        startM = Converters.vector_Point2f_to_Mat(source);
        endM = Converters.vector_Point2f_to_Mat(dest);

        Mat outputMat = new Mat((int) finalHeight, (int) finalWidth, CvType.CV_8UC3);
        Mat tmp = new Mat();
        Utils.bitmapToMat(src, tmp);
        Mat perspectiveTransform = Imgproc.getPerspectiveTransform(startM, endM);

        Imgproc.warpPerspective(
                tmp,
                outputMat,
                perspectiveTransform,
                outputMat.size()
        );

        Bitmap tmpBitmap = Bitmap.createBitmap(outputMat.cols(), outputMat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(outputMat, tmpBitmap);
        return tmpBitmap;
    }

    /**
     * Linear map in int arithmetic, truncating: 50 in 0..200 onto 0..400 gives 50*400/200 = 100.
     * Equal imageMin and imageMax divide by zero.
     */
    public static int scaleNumber(final int unscaledNum, final int imageMin, final int imageMax, final int screenMin, final int screenMax) {
        return (unscaledNum - imageMin) * (screenMax - screenMin) / (imageMax - imageMin) + screenMin;
    }

    /**
     * Rewrites each PointF in place, subtracting spaceToTop from x as well as y: x 150, offset 50,
     * width 200 to 400 gives 200.
     */
    public static void scalePoints(Map<Integer, PointF> src, int srcWidth, int srcHeight, int toWidth, int toHeight, int spaceToTop){
        for (Map.Entry<Integer, PointF> entry: src.entrySet()){
            entry.getValue().x = scaleNumber((int)entry.getValue().x - spaceToTop, 0, srcWidth, 0, toWidth);
            entry.getValue().y = scaleNumber((int)entry.getValue().y - spaceToTop, 0, srcHeight, 0, toHeight);
        }
    }

    public static int dpToPixel(Context ctx, int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    public static void showError(Context ctx, String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setTitle("Error")
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.cancel()).show();
    }

    /**
     * Expects four points; returns top-left, top-right, bottom-left, bottom-right, the key order
     * doScan expects.
     */
    public static List<Point> sortPoints(List<Point> src){
        List<Point> result = new ArrayList<>();

        // Sort by sum of coordinates, cause,
        // top-left will have min sum
        // bottom-right will have max sum
        List<Point> srcCpy = new ArrayList<>(src);
        Point p1 = null;
        Point p2 = null;
        double maxsum = 0;
        double minsum = Double.MAX_VALUE;

        // For (0,0),(10,0),(0,10),(10,10) the sums are 0,10,10,20, so (0,0) is top-left and
        // (10,10) bottom-right.
        for (Point p : srcCpy){
            double sum = (p.x + p.y);
            if ( sum > maxsum ){
                maxsum = sum;
                p2 = p;
            }

            if (sum < minsum){
                minsum = sum;
                p1 = p;
            }
        }

        srcCpy.remove(p2);
        srcCpy.remove(p1);

        result.add(p1);

        // Of the two left over, the one with larger x is top-right; in the example (10,0) goes
        // second and (0,10) third.
        if (srcCpy.get(0).x > srcCpy.get(1).x){
            result.add(srcCpy.get(0));
            result.add(srcCpy.get(1));
        } else {
            result.add(srcCpy.get(1));
            result.add(srcCpy.get(0));
        }

        result.add(p2);

        return result;
    }
}
