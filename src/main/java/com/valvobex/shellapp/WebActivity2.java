package com.valvobex.shellapp;

/**
 * The landscape WebActivity (see its manifest entry).
 */
public class WebActivity2 extends WebActivity {
}
