// Stand-in for the Umeng update SDK's update description (hosted service, not rebuilt): only passed around by the app.
package com.umeng.update;

public class UpdateResponse {
}
