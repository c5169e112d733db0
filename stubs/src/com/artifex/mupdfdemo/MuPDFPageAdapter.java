/*
 * Stand-in for MuPDF's page adapter: the app only declares a field of this type.
 */
package com.artifex.mupdfdemo;

public class MuPDFPageAdapter {
}
