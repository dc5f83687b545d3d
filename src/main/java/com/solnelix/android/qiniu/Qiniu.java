/*
 * Uploads a file from a content Uri to Qiniu storage in two asynchronous steps. It first fetches
 * an upload token from the backend's getQiniuToken endpoint, then hands the token and the Uri to
 * the Qiniu SDK, which reports the outcome through the caller's JSONObjectRet.
 */
package com.solnelix.android.qiniu;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.net.RestApi;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;
import com.qiniu.utils.QiniuException;

public class Qiniu {


    /**
     * Returns at once; success or failure arrives later through back.
     */
    public static void doUpload(final Context context, final Uri uri, final JSONObjectRet back) {
        String url = RestApi.getUrl("getQiniuToken");

        AQuery aq = new AQuery(context);
        AjaxCallback<String> c = new AjaxCallback<String>() {

            @Override
            public void callback(String url, String object, AjaxStatus status) {
                super.callback(url, object, status);

                // no token received, the upload cannot start: the caller hears of it
                if (object == null) {
                    Toast.makeText(context, "upload faild", Toast.LENGTH_SHORT).show();
                    back.onFailure(new QiniuException("no upload token"));
                    return;
                }

                // StringResult's results value carries the upload token.
                String uptoken = JSONObject.parseObject(object, StringResult.class).getResults();
                // UNDEFINED_KEY leaves the stored object's key unspecified.
                String key = IO.UNDEFINED_KEY;
                IO.putFile(context, uptoken, key, uri, new PutExtra(), back);
            }
        };
        aq.ajax(url, String.class, c);
    }


}
