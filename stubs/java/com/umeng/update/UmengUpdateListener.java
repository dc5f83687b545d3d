// Stand-in for the Umeng update SDK's result callback (hosted service, not rebuilt).
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
