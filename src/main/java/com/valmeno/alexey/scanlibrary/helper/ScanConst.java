/*
 * Shared result codes and extra keys, so scan screens and their callers agree on the same numbers
 * and names.
 */
package com.valmeno.alexey.scanlibrary.helper;

public class ScanConst {
    public static final int SCAN_NEXT = 1201;
    public static final int SCAN_EXIT = 1202;
    public static final int CANCEL = 1203;
    public static final int ADJUST = 1204;
    /**
     * Several of these key strings differ from the constant names.
     */
    public static final String PdfFileParam = "ScanFilePath";
    public static final String CropFileParam = "CropFilePath";
    public static final String PreviewFileParam = "PreviewFilePath";
    public static final String PhotoFileParam = "PhotoFilePath";
    public static final String IsHighQuality = "IsHighQuality";
    public static final String IsTempPath = "TempPath";
}
