/*
 * Callback that receives an error text together with an accompanying data object.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public interface IXHErrorCallback {
    void error(String errMsg, Object data);
}
