/*
 * Declares a single-method callback that receives a Qiniu JSON result.
 */
package com.solnelix.android.qiniu;

import com.qiniu.auth.JSONObjectRet;

public interface QiniuUpCallback {
    public void callback(JSONObjectRet json);
}
