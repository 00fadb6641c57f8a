/*
 * Declares five public no-argument void methods, none declaring checked exceptions, that every
 * implementer must provide.
 */
package com.selrobex.starrtcsdk.core.codec;

public interface ICodecMan {
    public void start();
    public void stop();
    public void release();
    public void reset();
    public void flush();
}
