/*
 * Reports the result of an asynchronous operation: success carries an untyped Object that callers
 * cast, and failed carries a message string.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public interface IXHResultCallback {
    void success(Object object);

    void failed(String errMsg);
}
