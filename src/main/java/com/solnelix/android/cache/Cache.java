/*
 * A plain holder for one cached response: an entity name, a request URL, the content text and an
 * Integer time, with getters and setters and no checks.
 */
package com.solnelix.android.cache;

// One row of the content_cache table.
public class Cache {

	private String entityName;

	private String url;

	private String content;

	private Integer time;

	public Cache(String entityName, String url, String content, Integer time) {
		this.entityName = entityName;
		this.url = url;
		this.content = content;
		this.time = time;
	}

	/**
	 * Leaves entityName null, and the time may also be null because it is an Integer.
	 */
	public Cache(String url, String content, Integer time) {
		this.url = url;
		this.content = content;
		this.time = time;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getTime() {
		return time;
	}

	public void setTime(Integer time) {
		this.time = time;
	}

}
