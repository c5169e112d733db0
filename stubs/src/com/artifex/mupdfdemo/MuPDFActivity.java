/*
 * Stand-in for MuPDF's document activity: html5 books open here, in the app's own html5 reader
 * (TestHtml5Activity) with the same extras.
 */
package com.artifex.mupdfdemo;

import hk.fennolin.TestHtml5Activity;

public class MuPDFActivity extends TestHtml5Activity {
}
