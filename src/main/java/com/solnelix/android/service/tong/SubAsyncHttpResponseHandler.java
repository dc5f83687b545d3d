/*
 * Turns raw responses into IServiceFinished calls and caches first pages. A response whose
 * StringResult reports failure goes to onNotSuccess; anything else is parsed into clazz and passed
 * to onSuccess, and a network error calls onFailed. Responses whose URL contains p=1 are saved per
 * URL, and on failure that cached copy is replayed, so a listener can get onFailed followed by
 * onSuccess for the same request.
 */
package com.solnelix.android.service.tong;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solnelix.android.cache.Cache;
import com.solnelix.android.cache.CacheService;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.utils.Jsoner;

import java.util.Date;

/**
 * <p> handle networking,messae handle
 */
class SubAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	private static final boolean responseDebug =true;
	private String url;
	private IServiceFinished serviceFinished;
	private Class clazz;
	private Context context;
	
	public SubAsyncHttpResponseHandler(){}
	public SubAsyncHttpResponseHandler(IServiceFinished serviceFinished ,Class<?> clazz){
		this.serviceFinished = serviceFinished;
		this.clazz = clazz;
	}
	
	public SubAsyncHttpResponseHandler(IServiceFinished serviceFinished ,Class<?> clazz ,Context context,String fullurl) {
		this.serviceFinished = serviceFinished;
		this.clazz = clazz;
		this.context = context;
		this.url = fullurl;
	}
	
	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		if(serviceFinished!=null){
			Result result = new Result();
			result.setMessage(error.getMessage());
			result.setSuccess(false);
			serviceFinished.onFailed(result);
		}
		// fall back to the cached first page
		if(url!=null && (context!=null)&url.contains("p=1")){
			Cache findCache = CacheService.getCache(context, url);
			if(findCache!=null){
				if(serviceFinished!=null){
					serviceFinished.onSuccess(Jsoner.parseObjectAgency(findCache.getContent(), clazz));
				}
			}
		}
	}
	@Override
	public void onSuccess(String content) {
		super.onSuccess(content);
		if(content!=null){
			StringResult result = Jsoner.parseObjectAgency(content ,StringResult.class);
			// A body that parses to null as StringResult is not treated as a failure and still
			// reaches onSuccess.
			if(result!=null &&!result.isSuccess()){
				if(serviceFinished!=null){
					serviceFinished.onNotSuccess(result);
				}
				return;
			}
		}
		if(serviceFinished!=null){
			serviceFinished.onSuccess(Jsoner.parseObjectAgency(content, clazz));
		}
		// cache the first page of the response
		if(url!=null && context!=null&url.contains("p=1")){
			// The timestamp is in seconds, for example 5000 ms since the epoch becomes 5; the
			// class name and url are stored with the body.
			Cache cache = new Cache(clazz.getName(), url, content, (int)(new Date().getTime() / 1000));
			CacheService.saveOrUpdate(context, cache);
		}
	}
}
