/*
 * Mutable holder pairing a width and a height, with a constructor that sets both.
 */
package com.selrobex.starrtcsdk.core.utils;

import com.selrobex.starrtcsdk.KeepMe;

/**
 * One camera preview size.
 */
@KeepMe
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
