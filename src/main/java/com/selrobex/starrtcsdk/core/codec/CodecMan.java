/*
 * Declares an empty public class with no fields, methods or declared supertype.
 */
package com.selrobex.starrtcsdk.core.codec;

public class CodecMan {
}
