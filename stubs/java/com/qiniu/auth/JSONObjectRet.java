// Stand-in for the Qiniu 6.x SDK's upload callback (file host not rebuilt): success with the server's JSON reply, or failure.
package com.qiniu.auth;

import org.json.JSONObject;

import com.qiniu.utils.QiniuException;

public abstract class JSONObjectRet {

	public abstract void onSuccess(JSONObject resp);

	public abstract void onFailure(QiniuException ex);
}
