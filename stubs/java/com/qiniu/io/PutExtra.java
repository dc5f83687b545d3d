// Stand-in for the Qiniu 6.x SDK's upload options (file host not rebuilt): the app passes an empty one.
package com.qiniu.io;

public class PutExtra {

	public PutExtra() {
	}
}
