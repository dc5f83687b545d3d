/*
 * Asks the server for the current user's point total and stores it on the saved user. The user id
 * comes from the app config, HttpUtil sends the request asynchronously, and the callback writes
 * the parsed number back into the config's user.
 */
package com.solnelix.android.service.tong;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnelix.android.Config;
import com.solnelix.android.entity.IntResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.utils.Jsoner;
import com.solnelix.android.net.RestApi;

public class PointService {
    public void refreshPoint(final Context context){
        String userId = Config.getAppConfig(context).getUserId();
        // The raw user id is appended after the query key that the endpoint string ends with.
        String url = RestApi.getUrl("getPointByUserId?userId=") +userId;
        HttpUtil hu = new HttpUtil(context);
        hu.ajax(url, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                super.callback(url, object, status);
                IntResult intResult = Jsoner.parseObjectAgency(object ,IntResult.class);
                // When parsing gives null, the stored user is left untouched.
                if( intResult!=null){
                    User user = Config.getAppConfig(context).getUser();
                    user.setPoint(intResult.getResults());
                    Config.getAppConfig(context).setUser(user);
                }
            }
        });
    }
}
