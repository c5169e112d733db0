/*
 * Stand-in for the MuPDF document core, whose native library this build does not have. It checks
 * that the document bytes are a PDF and holds the web-view page settings the app's html5 reader
 * sets; html5 pages are shown by the app's own views, not rendered here.
 */
package com.artifex.mupdfdemo;

import android.content.Context;

import java.nio.charset.StandardCharsets;

public class MuPDFCore {
    public String mIssue;
    public String mSubIssue;
    public String mSaveDir;
    public boolean isWebViewPdf;
    public boolean isWebViewZip;
    public boolean isWebViewOnly;
    public String[] mWebViewPagesArray;
    public int mWebViewPagesCount;
    public int[] mWebViewPagesBoolArray;

    public MuPDFCore(Context context, byte[] buffer) throws Exception {
        if (buffer == null || buffer.length < 5 || !new String(buffer, 0, 5, StandardCharsets.US_ASCII).equals("%PDF-")) {
            throw new Exception("Cannot open document: not a PDF");
        }
    }

    public void onDestroy() {
    }
}
