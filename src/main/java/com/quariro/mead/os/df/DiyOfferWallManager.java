/*
 * Fetches offer-wall ad lists and ad details over HTTP, turns the JSON into AppSummaryObject and
 * AppDetailObject values, and acts on them by launching, downloading or timing installed apps. A
 * list request goes requestAdList → buildAdListUrl → requestJson → parseAdList, then through
 * saveAppsLocally, removeInstalledAds, filterByDownloadLimit and filterAdsByTaskStatus. Along the
 * way it fills static SparseIntArrays keyed by ad id (wadid) or by the hashCode of the hashed
 * package name, and getAdStatus later reads them. Download and install events from
 * ApkDownloadManager are mapped back to a wadid and passed to every registered DiyAppNotify
 * listener on the UI thread. getInstance must run first, because it sets the static appContext
 * that most methods use.
 */
package com.quariro.mead.os.df;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.quariro.mead.base.ad.net.request.RequestParams;
import com.quariro.mead.base.ad.offer.download.ApkDownloadManager;
import com.quariro.mead.base.ad.offer.report.activation.ActivationReporter;
import com.quariro.mead.base.ad.offer.task.TaskStarter;
import com.quariro.mead.base.ad.offer.task.TaskStatusCenter;
import com.quariro.mead.base.ad.offer.task.TaskStatusListener;
import com.quariro.mead.base.ad.offer.task.db.AppRecordDao;
import com.quariro.mead.base.ad.offer.task.model.AppRecord;
import com.quariro.mead.base.ad.offer.task.model.TaskRecord;
import com.quariro.mead.base.ad.offer.url.RequestUrlBuilder;
import com.quariro.mead.base.core.AsyncRunner;
import com.quariro.mead.base.core.http.HttpFetcher;
import com.quariro.mead.base.core.http.RequestConfig;
import com.quariro.mead.base.core.log.SdkLog;
import com.quariro.mead.base.lib.app.AppLauncher;
import com.quariro.mead.base.lib.app.PackageUtils;
import com.quariro.mead.base.lib.app.UiThread;
import com.quariro.mead.base.lib.cache.UrlCache;
import com.quariro.mead.base.lib.codec.HashUtils;
import com.quariro.mead.base.lib.codec.QueryEncoder;
import com.quariro.mead.base.lib.download.listener.ApkDownloadListener;
import com.quariro.mead.base.lib.download.task.DownloadTask;
import com.quariro.mead.base.lib.notify.NotifyRegistry;
import com.quariro.mead.base.lib.text.JsonUtils;
import com.quariro.mead.base.lib.thread.NamedThreadFactory;
import com.quariro.mead.core.util.text.StringUtil;
import com.quariro.mead.os.alarm.AlarmScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that is at once a TaskStatusCenter listener (onActionType_StatusChange), an
 * ApkDownloadManager listener (the onApk* callbacks) and, through NotifyRegistry, the holder of
 * the DiyAppNotify list that getNotifyList returns. All per-ad state is static, so it is shared
 * across every call on the single instance.
 */
public class DiyOfferWallManager extends NotifyRegistry<DiyAppNotify>
        implements TaskStatusListener,
        ApkDownloadListener {

    /**签到墙**/
    public static final int REQUEST_SIGN_IN = 100;

    /**所有墙**/
    public static final int REQUEST_ALL = 1;

    /**游戏墙**/
    public static final int REQUEST_GAME = 2;

    /**应用墙**/
    public static final int REQUEST_APP = 3;

    /**特殊分类墙**/
    public static final int REQUEST_SPECIAL_SORT = 4;

    /**额外任务墙**/
    public static final int REQUEST_EXTRA_TASK = 101;

    // app ad framework context
    static Context appContext;
    // 用户身份验证信息
    static UserSession userSession;
    // download task key hash -> wadid
    static SparseIntArray downloadAdIdByPackageHash = new SparseIntArray();
    // Reward flag : wadid -> reward flag : 是否奖励
    private static SparseIntArray rewardFlags = new SparseIntArray();
    // Installed flag : wadid -> installed flag : 是否安装
    private static SparseIntArray installedFlags = new SparseIntArray();
    // Error flag : wadid -> error flag : 是否出错
    private static SparseIntArray errorFlags = new SparseIntArray();
    // Download flag : wadid -> download flag : 下载状态, 1=下载完成, 2=下载中, 0=未下载
    private static SparseIntArray downloadStates = new SparseIntArray();
    // packageHash -> 安装任务状态, 1=完成
    private static SparseIntArray installStatusByHash = new SparseIntArray();
    // packageHash -> 打开任务状态, 1=完成
    private static SparseIntArray openStatusByHash = new SparseIntArray();
    // packageHash:wadid
    private static SparseIntArray adIdByPackageHash = new SparseIntArray();
    // wadid -> package hash
    private static SparseArray<String> packageHashByAdId = new SparseArray<String>();
    // Unfinished task flag : wadid -> unfinished task flag : 未完成任务标志
    private static SparseIntArray hasUnfinishedTasks = new SparseIntArray();
    // Extra task flag : wadid -> extra task flag : 额外任务标志
    private static SparseIntArray hasExtraTasks = new SparseIntArray();
    // 每页请求数量
    private static int requestCount = 20;
    // app list filter : filter download limit item and completed task item
    private static boolean filterCompletedAd = true;
    // Download limit filter switch
    static boolean downloadLimitEnabled = true;
    // 执行异步任务的线程池
    private ExecutorService executor;
    // -----------------------------------------------------------------------------------------------------------------

    private static DiyOfferWallManager instance;

    /**
     * The null check runs on every call, even after the instance exists, so a null context always
     * throws. Only the first non-null context is used: the constructor keeps its application
     * context, and contexts passed later are ignored.
     */
    public static synchronized DiyOfferWallManager getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("Context must not be null");
        }

        if (instance == null) {
            instance = new DiyOfferWallManager(context);
        }

        return instance;
    }

    // ========================================= Public Method ========================================

    /**
     * 自定义是否开启积分墙
     * @param isShow : 是否开启积分墙
     */
    public boolean checkDiyOffersAdConfig(boolean isShow) {
        // Delegates to OfferWallConfig with the application context stored by the constructor; the
        // isShow flag is passed through unchanged.
        return OfferWallConfig.check(appContext, isShow);
    }

    /**
     * 加载应用详情
     * @param object : {@link com.quariro.mead.os.df.AppSummaryObject AppSummaryObject}
     */
    public AppDetailObject getAppDetailData(AppSummaryObject object) throws NetworkException {
        // Returns null when the response has no "d" object or when anything throws while reading
        // it. A missing HTTP response is different: requestJson throws NetworkException, which
        // propagates to the caller.
        AppDetailObject detailObject = null;

        // The detail URL uses the task id (pkid), not the ad id.
        String url = new StringBuffer(512).append(ApiUrls.getAdDetailUrl()).append("/")
                .append(object.getTaskId()).append(".js").toString();

        // The package name is a format argument for the NetworkException message, used only when
        // no response arrives.
        JSONObject adJson = requestJson(url, "Can't get the json data of AdDetail, packagename = %s",
                object.getPackageName());

        try {
            if (adJson != null) {
                // The detail payload sits under "d". When it is absent, only a warning is logged
                // and detailObject stays null.
                JSONObject json = JsonUtils.getJSONObject(adJson, "d", null);

                if (json != null) {
                    String adLinkUrl = JsonUtils.getString(json, "url", "");
                    String versionName = JsonUtils.getString(json, "pvn", "");
                    String iconUrl = JsonUtils.getString(json, "siu", "");

                    // Any exception while reading the fields below, including from this array,
                    // lands in the catch at the end and makes the method return null.
                    JSONArray imgUrls = JsonUtils.getJSONArray(json, "liu", null);

                    String[] diyImgUrls = new String[imgUrls.length()];

                    // A screenshot entry that fails to read leaves a null slot, so the array
                    // length still equals the JSON array length; for example, 3 entries with the
                    // second bad gives [url0, null, url2].
                    for (int i = 0; i < imgUrls.length(); i++) {
                        try {
                            diyImgUrls[i] = imgUrls.getString(i);
                        } catch (JSONException e) {
                            continue;
                        }
                    }

                    String description = JsonUtils.getString(json, "desc", "");
                    String size = JsonUtils.getString(json, "size", "");
                    String category = JsonUtils.getString(json, "cat", "");
                    String author = JsonUtils.getString(json, "author", "");
                    String md5 = JsonUtils.getString(json, "md5code", "");
                    String updateDate = JsonUtils.getString(json, "last_edit", "");

                    // The detail object is built from the summary object passed in, then the
                    // setters overlay the detail-only fields read above.
                    detailObject = new AppDetailObject(object);

                    detailObject.setAdLinkUrl(adLinkUrl);
                    detailObject.setVersionName(versionName);
                    detailObject.setIconUrl(iconUrl);
                    detailObject.setScreenShotUrls(diyImgUrls);
                    detailObject.setDescription(description);
                    // 文件大小
                    detailObject.setAppSize(size);
                    // 应用类型
                    detailObject.setAppCategory(category);
                    // 作者
                    detailObject.setAuthor(author);
                    // 应用md5
                    detailObject.setMd5Code(md5);
                    // 应用更新日期
                    detailObject.setUpdateDate(updateDate);

                    // Uses the detail URL and md5 to look for an APK already on disk. This can
                    // only upgrade the ad's download state to already-downloaded; it never clears
                    // it.
                    checkLocalApk(object.getAdId(), adLinkUrl, md5);

                } else {
                    SdkLog.warn("Ad Detail json data is invalid");
                }
            }
        } catch (Throwable e) {
            // Any Throwable in parsing becomes a null result, so a caller cannot tell a malformed
            // payload from a missing "d" object.
            detailObject = null;
        }

        return detailObject;
    }

    /**
     * 根据墙类型获取广告列表
     * @param type : {@link #REQUEST_SIGN_IN 签到墙}, {@link #REQUEST_ALL 所有}, {@link #REQUEST_GAME 游戏}, {@link #REQUEST_APP 应用},{@link #REQUEST_SPECIAL_SORT 精品推荐}...
     */
    public AppSummaryObjectList getOfferWallAdList(int type, boolean getUserSession)
            throws ErrorCodeException, NetworkException {

        // Every branch asks for page 1, reward type 0 and sort 1. The display type is 2 when
        // getUserSession is true and 1 otherwise. Only the page size, the wall type and the filter
        // flags differ between branches.
        AppSummaryObjectList adlist = null;

        switch(type) {
            case REQUEST_SIGN_IN:
                //签到
                int pageSize = (DiyOfferWallManager.requestCount >= 80) ? DiyOfferWallManager.requestCount : 80;
                // The sign-in wall queries every wall type (REQUEST_ALL). FILTER_BY_WALL_TYPE
                // removes NOT_COMPLETE and HAS_EXTRA_TASK ads, so completed ads remain. The
                // download-limit bit is not set, so no limit request is made.
                adlist = requestAdList(1, pageSize, REQUEST_ALL, 0, (getUserSession ? 2 : 1), 1, FILTER_BY_WALL_TYPE);

                break;
            case REQUEST_EXTRA_TASK:
                // 额外任务
                int num = (DiyOfferWallManager.requestCount >= 80) ? DiyOfferWallManager.requestCount : 80;
                // Removing unfinished and completed ads leaves only ads whose status is
                // HAS_EXTRA_TASK (or any other status value).
                adlist = requestAdList(1, num, REQUEST_ALL, 0, (getUserSession ? 2 : 1), 1, FILTER_BY_UNFINISHED_STATUS | FILTER_BY_COMPLETED_STATUS);
                break;
            default:
                // 其它类型
                int filterType = DiyOfferWallManager.filterCompletedAd ? FILTER_BY_COMPLETED_STATUS | FILTER_BY_DOWNLOAD_LIMIT : FILTER_BY_DOWNLOAD_LIMIT;
                adlist = requestAdList(1, DiyOfferWallManager.requestCount, type, 0, (getUserSession ? 2 : 1), 1, filterType);
                break;
        }

        return adlist;
    }

    @Deprecated
    public AppSummaryObjectList getSignInAdList() throws ErrorCodeException, NetworkException {
        // Same as asking for the sign-in wall with the user-session flag set, which sends display
        // type 2.
        return getOfferWallAdList(REQUEST_SIGN_IN, true);
    }

    /**
     * 是否过滤已完成的广告
     * @return true:过滤, false:不过滤
     */
    public boolean isFilterCompletedAd() {
        // Reads the static flag that setIsFilterCompletedAd writes; it affects the default branch
        // of getOfferWallAdList.
        return filterCompletedAd;
    }

    /**
     * 加载应用详情
     * @param object : {@link com.quariro.mead.os.df.AppSummaryObject AppSummaryObject}
     * @param listener : {@link com.quariro.mead.os.df.AppDetailDataInterface AppDetailDataInterface}
     */
    public void loadAppDetailData(final AppSummaryObject object, final AppDetailDataInterface listener) {
        // Without a listener there is nowhere to deliver the result, so nothing is requested.
        if (listener == null) {
            SdkLog.warn("*** AppDetailDataInterface can't be null! ***");
            return;
        }

        // The network call and parsing run on the cached thread pool created in the constructor,
        // so the calling thread does not block on them.
        executor.execute(new AppDetailLoadTask(this, object, listener));
    }


    /**
     * 根据墙类型获取广告列表
     * @param reqType : {@link #REQUEST_SIGN_IN 签到墙}, {@link #REQUEST_ALL 所有}, {@link #REQUEST_GAME 游戏}, {@link #REQUEST_APP 应用},{@link #REQUEST_SPECIAL_SORT 精品推荐}...
     * @param getUserSession : {true: 获取用户身份验证信息}
     * @param listener : {@link com.quariro.mead.os.df.AppSummaryDataInterface AppSummaryDataInterface}
     */
    public void loadOfferWallAdList(final int reqType, final boolean getUserSession, final AppSummaryDataInterface listener) {
        if (listener == null) {
            SdkLog.warn("*** AppSummaryDataInterface can't be null! ***");
            return;
        }

        // Runs on the same executor as detail loads; each call queues one AdListLoadTask, and
        // concurrent calls may run in parallel.
        executor.execute(new AdListLoadTask(this, reqType, getUserSession, listener));
    }


    @Override
    public void onActionType_StatusChange(String packageHash, int actionType, int status) {
        // Keys are packageHash.hashCode(), the same key getAdStatus derives from
        // packageHashByAdId. Action type 3 goes to the install-status map, 13 to the open-status
        // map, and 4 updates hasExtraTasks. Any other action type is ignored.
        switch (actionType) {
            case 3:
                installStatusByHash.put(packageHash.hashCode(), status);
                break;
            case 13:
                openStatusByHash.put(packageHash.hashCode(), status);
                break;
            case 4:
                // The wadid comes from the reverse map parseAdList fills. For a package hash never
                // seen there, get returns 0, and the flag is stored under ad id 0.
                int wadid = adIdByPackageHash.get(packageHash.hashCode());
                // Status 1 clears the flag (writes 0); any other status sets it to 1. After a
                // clear, getAdStatus reports HAS_EXTRA_TASK only if hasUnfinishedTasks is 1.
                hasExtraTasks.put(wadid, (status == 1) ? 0 : 1);
                break;
        }
    }

    /**
     * 打开应用或者下载应用
     * @param object : {@link com.quariro.mead.os.df.AppDetailObject AppDetailObject}
     * @param adDownloadLimitListener : {@link com.quariro.mead.os.df.AdDownloadLimitListener AdDownloadLimitListener}
     */
    public void openOrDownloadApp(AppDetailObject object, AdDownloadLimitListener adDownloadLimitListener) {
        // Every Throwable is swallowed by the outer catch, so the caller gets no signal when
        // launching, starting a task or queuing a download fails.
        try {
            if (object == null) {
                SdkLog.warn("Object is null! Open/Download Failed! Please make sure the value is not null!");
                return;
            }

            // An installed package is launched, then handled by its task status. A package that is
            // not installed is downloaded asynchronously.
            if (PackageUtils.isInstalled(appContext, object.getPackageName())) {
                // 已安装: 启动应用
                AppLauncher.launch(appContext, object.getPackageName());

                // The status is read after the launch call. Only NOT_COMPLETE and HAS_EXTRA_TASK
                // have follow-up work; other statuses just launch.
                int status = object.getAdTaskStatus();

                switch (status) {

                    case AdTaskStatus.NOT_COMPLETE:
                        // 未激活
                        if (StringUtil.isEmpty(object.getGoogleAdDownloadUrl()) && object.getTaskDurationMillis() != 0) {
                            TaskRecord installOnlyTask = new TaskRecord();

                            installOnlyTask.setPackageHash(HashUtils.hash(object.getPackageName()));
                            installOnlyTask.setAppName(object.getAppName());
                            installOnlyTask.setDuration(object.getTaskDurationMillis());
                            TaskStarter.start(appContext, installOnlyTask);
                        }

                        break;

                    // Looks for the first extra task that is IN_PROGRESS with a positive etm, in
                    // the order parseAdList sorted them, and starts at most one timed task for it.
                    case AdTaskStatus.HAS_EXTRA_TASK:
                        // 有未完成的额外任务
                        AppExtraTaskObjectList list = object.getExtraTaskList();

                        for(int i = 0; i < list.size(); i++) {
                            AppExtraTaskObject extraTaskObj = list.get(i);

                            if (extraTaskObj.getStatus() == AdExtraTaskStatus.IN_PROGRESS && extraTaskObj.getExtraFlag() > 0) {
                                // Session id, key and ad key come from the object as parsed from
                                // the list response. buildDownloadRequest returns null only if
                                // building throws.
                                RequestParams req = buildDownloadRequest(object.getAdId(), object.getSessionId(), object.getSessionKey(), object.getAdKey());

                                if (req != null) {
                                    String url = RequestUrlBuilder.build(appContext, req, 4);
                                    // The cache key is the hash of "AT4URL" joined with the hashed
                                    // package name, so each package has its own cached URL entry.
                                    final String key = HashUtils.hash("AT4URL" + HashUtils.hash(object.getPackageName()));
                                    // 86400000 ms is 24 hours, the lifetime given to the cached
                                    // URL.
                                    UrlCache.put(appContext, key, url, 86400000L);

                                    TaskRecord extraTask = new TaskRecord();
                                    extraTask.setPackageHash(HashUtils.hash(object.getPackageName()));
                                    extraTask.setAppName(object.getAppName());
                                    // etm is in seconds: an etm of 30 gives a 30000 ms duration.
                                    // Task type 1 sets this record apart from the one in the
                                    // NOT_COMPLETE branch, which does not set a type.
                                    extraTask.setDuration(extraTaskObj.getExtraFlag() * 1000);
                                    extraTask.setTaskType(1);
                                    TaskStarter.start(appContext, extraTask);
                                }

                                // Leaves the for loop after the first matching task even when req
                                // was null, so later matching tasks are not tried. The break below
                                // then leaves the switch.
                                break;
                            }
                        }
                        break;
                }

            } else {
                // 未安装: 下载
                AsyncRunner.execute(new DownloadAppTask(this, object, adDownloadLimitListener));
            }
        } catch (Throwable ex) {
        }
    }

    /**
     * 打开应用或者下载应用
     * @param object : {@link com.quariro.mead.os.df.AppDetailObject AppDetailObject}
     */
    public void openOrDownloadApp(AppDetailObject object) {
        // Same as the two-argument form with no download-limit listener.
        openOrDownloadApp(object, null);
    }

    /**
     * 打开应用或者下载应用
     * @param object : {@link com.quariro.mead.os.df.AppSummaryObject AppSummaryObject}
     */
    public void openOrDownloadApp(AppSummaryObject object) {
        // The summary is wrapped in a new AppDetailObject, so only what that constructor copies
        // from the summary is available to the open/download logic.
        openOrDownloadApp(new AppDetailObject(object));
    }

    /**
     * 退出应用调用
     */
    public void onAppExit() {
        // Listeners are removed only when the singleton exists, while the alarm is cancelled
        // regardless. Any failure is swallowed.
        try {
            if (DiyOfferWallManager.instance != null) {
                // 取消APK下载监听器
                ApkDownloadManager.getInstance(appContext).removeListener(this);
                TaskStatusCenter.getInstance().removeListener(this);
            }

            AlarmScheduler.cancelAlarm(appContext);

        } catch (Throwable ex) {
        }
    }

    /**
     * 应用启动调用
     */
    public void onAppLaunch() {
        // Counterpart of onAppExit: it re-adds both listeners removed there and schedules the
        // alarm that onAppExit cancels.
        ApkDownloadManager.getInstance(appContext).registerListener(this);
        TaskStatusCenter.getInstance().registerListener(this);
        AlarmScheduler.scheduleAlarm(appContext);
    }

    /**
     * 设置是否过滤已完成的广告
     * @param enabled : {true:过滤, false:不过滤}
     */
    public void setIsFilterCompletedAd(boolean enabled) {
        // Static, so it changes the filter flags of every later default-type list request on the
        // singleton.
        DiyOfferWallManager.filterCompletedAd = enabled;
    }

    /**
     * 发送签到任务
     * @param type : {@link #REQUEST_SIGN_IN 签到墙}
     */
    public void sendSignInActionType(int type) {
        //签到
        sendSignInActionType(type, null);
    }

    /**
     * 发送签到任务
     * @param type : {@link #REQUEST_SIGN_IN 签到墙}
     */
    public void sendSignInActionType(int type, SignInInterface signInInterface) {
        //签到
        AsyncRunner.execute(new SignInActionTask(this, signInInterface, type));
    }

    /**
     * 发送签到任务
     * @param object : {@link AppDetailObject}
     */
    public void sendSignInActionType(AppDetailObject object) {
        // No callback. The done flag sent with the sign-in is true only when the ad's status is
        // ALREADY_COMPLETE.
        this.sendSignInActionType(object, null);
    }

    /**
     * 发送签到任务
     * @param object : {@link AppDetailObject}
     */
    public void sendSignInActionType(AppDetailObject object, SignInInterface signInInterface) {
        //签到
        this.requestSignIn(object.getAdId(), object.getSessionId(), object.getSessionKey(), object.getAdKey(),
                (object.getAdTaskStatus() == AdTaskStatus.ALREADY_COMPLETE), signInInterface);
    }

    /**
     * 发送签到任务
     * @param object : {@link AppSummaryObject}
     */
    public void sendSignInActionType(AppSummaryObject object) {
        // Same as the detail-object form: no callback, and done is derived from ALREADY_COMPLETE.
        this.sendSignInActionType(object, null);
    }

    /**
     * 发送签到任务
     * @param object : {@link AppSummaryObject}
     */
    public void sendSignInActionType(AppSummaryObject object, SignInInterface signInInterface) {
        //签到
        this.requestSignIn(object.getAdId(), object.getSessionId(), object.getSessionKey(), object.getAdKey(),
                (object.getAdTaskStatus() == AdTaskStatus.ALREADY_COMPLETE), signInInterface);
    }

    /**
     * There is no range check. A count of 0 or less makes buildAdListUrl reject the default walls
     * (pageSize must be at least 1), so requestAdList returns null. Sign-in and extra-task walls
     * still use 80 until count reaches 80.
     */
    public synchronized void setRequestCount(int count) {
        if (count != DiyOfferWallManager.requestCount) {
            DiyOfferWallManager.requestCount = count;
        }
    }

    // ========================================= OnAppInstalled =========================================
    @Override
    public void onApkDownloadStop(DownloadTask task) {

    }

    @Override
    public void onApkDownloadSuccess(DownloadTask task) {
        // Any exception, including from a listener called on this thread, is swallowed by the
        // catch below.
        try {
            List<DiyAppNotify> listeners = getNotifyList();

            if (task != null && listeners != null) {
                int hashCode = task.getKey().hashCode();
                // downloadAdIdByPackageHash is filled by DownloadAppTask when it starts a download, so
                // a download event finds a wadid only for a download started there; a missing key
                // returns 0 and the event is dropped.
                final int wadid = DiyOfferWallManager.downloadAdIdByPackageHash.get(hashCode);
                if (wadid != 0) {
                    // Marks the ad as downloaded. checkLocalApk runs its file check only for
                    // NOT_DOWNLOAD, so it skips this ad from now on.
                    DiyOfferWallManager.downloadStates.put(wadid, AdDownloadStatus.ALERADY_DOWNLOAD);

                    for (int i = 0; i < listeners.size(); i++) {
                        final DiyAppNotify appNotify = listeners.get(i);
                        if (appNotify != null) {
                            // On the main thread the listener is called directly; otherwise a
                            // Runnable is posted through UiThread. Each listener therefore sees
                            // the event on the UI thread. The captured values are final so the
                            // Runnable can read them.
                            if (UiThread.isMainThread()) {
                                appNotify.onDownloadSuccess(wadid);
                            } else {
                                UiThread.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        appNotify.onDownloadSuccess(wadid);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (Throwable ex) {
        }
    }

    /**
     * Receives a hash code rather than a task, but looks it up in the same
     * downloadAdIdByPackageHash map as the download callbacks. An unknown hash gives wadid 0, and
     * the event is dropped.
     */
    @Override
    public void onApkInstallSuccess(int hashCode) {
        try {

            List<DiyAppNotify> listeners = getNotifyList();

            if (listeners != null) {
                final int wadid = DiyOfferWallManager.downloadAdIdByPackageHash.get(hashCode);

                if (wadid != 0) {
                    // A value of 1 here makes checkLocalApk skip its disk check for this ad.
                    // removeInstalledAds writes 0 for ads whose package is not installed.
                    DiyOfferWallManager.installedFlags.put(wadid, 1);// 作为本地是否安装的标志

                    for (int i = 0; i < listeners.size(); i++) {
                        final DiyAppNotify appNotify = listeners.get(i);
                        if (appNotify != null) {
                            if (UiThread.isMainThread()) {
                                appNotify.onInstallSuccess(wadid);
                            } else {
                                UiThread.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {

                                        appNotify.onInstallSuccess(wadid);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (Throwable ex) {
        }
    }

    @Override
    public void onApkDownloadProgressUpdate(DownloadTask task, final long curBytes, final long totalBytes, final int progress, final long speed) {
        try {
            List<DiyAppNotify> listeners = getNotifyList();

            if (task != null && listeners != null) {
                int hashcode = task.getKey().hashCode();
                final int wadid = DiyOfferWallManager.downloadAdIdByPackageHash.get(hashcode);
                if (wadid != 0) {

                    DiyOfferWallManager.downloadStates.put(wadid, AdDownloadStatus.DOWNLOADING);

                    for (int i = 0; i < listeners.size(); i++) {
                        final DiyAppNotify appNotify = listeners.get(i);
                        if (appNotify != null) {
                            if (UiThread.isMainThread()) {
                                appNotify.onDownloadProgressUpdate(wadid, curBytes, totalBytes, progress, speed);
                            } else {
                                UiThread.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        appNotify.onDownloadProgressUpdate(wadid, curBytes, totalBytes, progress, speed);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onApkDownloadFailed(DownloadTask task) {
        try {
            List<DiyAppNotify> listeners = getNotifyList();

            if (task != null && listeners != null) {
                int hashcode = task.getKey().hashCode();
                final int wadid = DiyOfferWallManager.downloadAdIdByPackageHash.get(hashcode);
                if (wadid != 0) {
                    // Resets the state to NOT_DOWNLOAD, which lets checkLocalApk look for a file
                    // on disk again for this ad.
                    DiyOfferWallManager.downloadStates.put(wadid, AdDownloadStatus.NOT_DOWNLOAD);

                    for (int i = 0; i < listeners.size(); i++) {
                        final DiyAppNotify appNotify = listeners.get(i);
                        if (appNotify != null) {
                            if (UiThread.isMainThread()) {
                                appNotify.onDownloadFailed(wadid);
                            } else {
                                UiThread.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {

                                        appNotify.onDownloadFailed(wadid);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onApkDownloadStart(DownloadTask task) {
        try {

            List<DiyAppNotify> listeners = getNotifyList();

            if (task != null && listeners != null) {
                int hashcode = task.getKey().hashCode();
                final int wadid = DiyOfferWallManager.downloadAdIdByPackageHash.get(hashcode);
                if (wadid != 0) {

                    // A start event sets the same DOWNLOADING state that progress events set.
                    DiyOfferWallManager.downloadStates.put(wadid, AdDownloadStatus.DOWNLOADING);
                    for (int i = 0; i < listeners.size(); i++) {
                        final DiyAppNotify appNotify = listeners.get(i);
                        if (appNotify != null) {
                            if (UiThread.isMainThread()) {
                                appNotify.onDownloadStart(wadid);
                            } else {
                                UiThread.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {

                                        appNotify.onDownloadStart(wadid);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {

        }
    }

    @Override
    public void onApkDownloadBeforeStart_FileLock(DownloadTask task) {

    }

    /**
     * 获取单个应用下载状态
     * @param id 广告id
     * @return 下载状态: 1=下载完成, 2=下载中, 0=未下载
     */
    static int getDownloadState(int id) {
        // An id never recorded returns the SparseIntArray default of 0.
        return DiyOfferWallManager.downloadStates.get(id);
    }

    /**
     * 获取单个应用广告任务状态
     * @param id 广告id
     * @return 状态: 1=未激活, 3=任务已完成, 4=有未完成任务
     */
    static int getAdStatus(int id) {
        // An id that never appeared in a parsed list has no package hash and is reported as
        // ALREADY_COMPLETE.
        String packageHash = DiyOfferWallManager.packageHashByAdId.get(id);
        if (packageHash == null) {
            SdkLog.warn("invalid wadid , app is null!");
            return AdTaskStatus.ALREADY_COMPLETE;
        }

        int hashcode = packageHash.hashCode();

        int installState = DiyOfferWallManager.installStatusByHash.get(hashcode);
        int openState = DiyOfferWallManager.openStatusByHash.get(hashcode);

        // Completion needs both maps at 1 for the package. For example, install 1 and open 0 gives
        // NOT_COMPLETE, and a package missing from either map reads 0, which also gives
        // NOT_COMPLETE.
        if (installState == 1 && openState == 1) {
            // hasUnfinishedTasks is 1 when parseAdList saw a NOT_START extra task. hasExtraTasks
            // is 1 when it saw an IN_PROGRESS task or when action type 4 reported a status other
            // than 1.
            if (DiyOfferWallManager.hasUnfinishedTasks.get(id, 0) == 1 || DiyOfferWallManager.hasExtraTasks.get(id, 0) == 1)
                return AdTaskStatus.HAS_EXTRA_TASK;

            return AdTaskStatus.ALREADY_COMPLETE;
        }

        return AdTaskStatus.NOT_COMPLETE;//未激活
    }

    // =========================================== Private Method =============================================

    private DiyOfferWallManager(Context context) {
        // 使用ApplicationContext,避免内存泄漏
        appContext = context.getApplicationContext();

        // A cached pool creates threads as concurrent list and detail loads need them and reuses
        // idle ones.
        executor = Executors.newCachedThreadPool(new NamedThreadFactory(4, "diy-"));

        // Registered here and again in onAppLaunch, removed in onAppExit.
        ApkDownloadManager.getInstance(appContext).registerListener(this);// 注册安装回调对象

        // Both registrations happen during the first getInstance, so download and status events
        // reach this object before onAppLaunch is ever called.
        TaskStatusCenter.getInstance().registerListener(this);// 注册状态更新回调对象
    }

    // 请求剩余可下载数
    int requestLimitCount(String sessionId, String sessionKey) {
        // Returns the remaining install count il - it: it = 3 and il = 10 gives 7. Every failure
        // path returns 0: no response, a non-zero "c", it greater than il, or an exception while
        // reading.
        RequestParams req = new RequestParams();
        req.setSessionId(sessionId);
        req.setSessionKey(sessionKey);
        req.setApiUrl(ApiUrls.getLimitCountUrl());

        String finalUrl = RequestUrlBuilder.build(appContext, req);

        int count = 0;

        JSONObject json = null;

        try {
            // The NetworkException from requestJson is caught here, so callers of this method only
            // ever see 0 for a failed request.
            json = requestJson(finalUrl, "request limit count url failed ! Can't get limitcount json data");
        } catch (Throwable e) {
            // 捕获到异常直接返回
            SdkLog.error(e);
            return count;
        }

        try {
            if (json != null) {
                // "c" is the server result code, and 0 is the only value treated as success, as in
                // parseAdList. A missing code reads as -1.
                int errcode = JsonUtils.getInt(json, "c", -1);
                if (errcode == 0) {
                    JSONObject eventJson = JsonUtils.getJSONObject(json, "d", null);
                    int installTimes = JsonUtils.getInt(eventJson, "it", 0);
                    int installMaxLimitTimes = JsonUtils.getInt(eventJson, "il", 0);//最大限制数
                    if (installTimes > installMaxLimitTimes) {
                        SdkLog.warn("request limit count url success but result invalid ! installTimes > installMaxLimitTimes");
                    } else {
                        count = installMaxLimitTimes - installTimes;//剩余数
                    }
                } else {
                    SdkLog.warn("request limit count url failed ! error code : %d", errcode);
                }
            }
        } catch(Throwable e) {
        }

        return count;
    }

    /**
     * 构建下载请求参数
     */
    private RequestParams buildDownloadRequest(int adId, String sessionId, String sessionKey, String adKey) {
        // Builds a request whose query holds the ad id and ad key plus fixed values (pos "game",
        // entc 512, hsd 0). For adId 42 and adKey "k", the text before encoding is
        // wadid=42&adk=k&entc=512&pos=game&hsd=0. Returns null only if something throws.
        RequestParams req = null;

        try {
            req = new RequestParams();
            req.setApiUrl(ApiUrls.getDownloadUrl());
            req.setSessionId(sessionId);
            req.setSessionKey(sessionKey);

            String pos = "game";
            int inf = 0;

            StringBuffer formatStrBuf = new StringBuffer(512);
            // 1.url包含adid
            formatStrBuf.append("wadid=").append(adId).append("&adk=").append(adKey).append("&entc=").append(512).append("&pos=").append(pos).append("&hsd=").append(inf);
            String fmtStr = formatStrBuf.toString();
            // The whole query string is encoded as one value by QueryEncoder before it is attached
            // to the request.
            fmtStr = QueryEncoder.encode(fmtStr);
            req.setQuery(fmtStr);

        } catch (Throwable e) {
            req = null;
        }

        return req;
    }

    /**
     * 请求广告列表
     */
    private AppSummaryObjectList requestAdList(final int startPage, final int pageNum, final int adWallType, final int rewardType, final int displayType, final int orderBy, int filterType ) throws ErrorCodeException, NetworkException {

        // A rejected URL, a null parse result or an empty list gives null. ErrorCodeException from
        // parseAdList and NetworkException from requestJson propagate to the caller. Any Throwable
        // in the later steps also gives null.
        String url = this.buildAdListUrl(startPage, pageNum, adWallType, rewardType, displayType, orderBy);

        if (StringUtil.isEmpty(url)) {
            SdkLog.warn("request url invalid!");
            return null;
        }

        // requestJson throws when no response arrives, so json is null here only if the response
        // text could not be parsed.
        JSONObject json = this.requestJson(url, "Can't get the json data of AdList");
        if (json == null) {
            return null;
        }

        // Parsing also refreshes the static userSession and the per-ad maps. filterByDownloadLimit
        // below depends on that session being set.
        AppSummaryObjectList adObjList = this.parseAdList(json);

        if (adObjList == null || adObjList.isEmpty()) {
            SdkLog.warn("ad list is null！");
            return null;
        }

        // Order matters: saving and installed-app handling send the task-status notifications
        // first, then the limit filter, which counts NOT_COMPLETE ads, runs before status
        // filtering removes items.
        try {
            // 存入本地DB
            this.saveAppsLocally(adObjList);

            // 处理本地已安装应用
            this.removeInstalledAds(adObjList);

            // 过滤超出下载限制的应用
            if (DiyOfferWallManager.downloadLimitEnabled && (filterType & FILTER_BY_DOWNLOAD_LIMIT) != 0) {
                // 需要过滤下载限制
                this.filterByDownloadLimit(adObjList);
            }

            // 过滤指定状态的应用
            this.filterAdsByTaskStatus(adObjList, filterType);

            // Points are cleared only on the ads that survived filtering. Completed ads remain
            // only when the filter flags did not remove them, as on the sign-in wall.
            for (int i = 0; i < adObjList.size(); i++) {
                // 已完成的广告不再显示积分
                if (adObjList.get(i).getAdTaskStatus() == AdTaskStatus.ALREADY_COMPLETE) {
                    adObjList.get(i).setPoints(0);
                }
            }

        } catch (Throwable e) {
            adObjList = null;
        }

        return adObjList;
    }

    /**
     * 解析广告列表
     * @param json 广告列表json
     * @return AdList
     * @throws ErrorCodeException
     */
    private AppSummaryObjectList parseAdList(JSONObject json)
            throws ErrorCodeException {

        // The code check is outside the try block, so a non-zero or missing "c" escapes as
        // ErrorCodeException instead of becoming a null list.
        int errcode = JsonUtils.getInt(json, "c", -1);

        if (errcode != 0) {
            throw new ErrorCodeException(errcode, "Parse adList json data error! Error code : %d", errcode);
        }

        AppSummaryObjectList diyAdlist = null;

        try {
            JSONObject data = JsonUtils.getJSONObject(json, "d", null);
            // rsd and e are the session id and key. They are copied to every ad below and stored
            // in the static userSession that filterByDownloadLimit reads.
            String sessionId = JsonUtils.getString(data, "rsd", "");
            String key = JsonUtils.getString(data, "e", "");

            try {
                // An existing session object is updated in place rather than replaced, so anyone
                // holding it sees the new values.
                if (DiyOfferWallManager.userSession == null) {
                    DiyOfferWallManager.userSession = new UserSession(sessionId, key);
                } else {
                    DiyOfferWallManager.userSession.setKey(key);
                    DiyOfferWallManager.userSession.setSessionId(sessionId);
                }
            } catch (Exception e) {
            }

            // When "u" is missing, the points unit defaults to the Chinese word for points.
            String pointsUnit = JsonUtils.getString(data, "u", "积分");

            diyAdlist = new AppSummaryObjectList();

            // Anything thrown at this level, such as a failure reading the ads array, is caught by
            // the outer catch and makes the whole result null.
            JSONArray ads = JsonUtils.getJSONArray(data, "ad", null);
            SdkLog.debug("original list size : %d", ads.length());

            for (int i = 0; i < ads.length(); i++) {
                try {
                    // Each ad is parsed in its own try block, so one bad entry is skipped without
                    // affecting the rest. Entries without "pn" are also skipped.
                    JSONObject adObj = ads.getJSONObject(i);
                    int adid = JsonUtils.getInt(adObj, "wadid", 0);
                    int taskId = JsonUtils.getInt(adObj, "pkid", 0);
                    String packageName = JsonUtils.getString(adObj, "pn", null);
                    if (packageName == null) {
                        continue;//获取值无效，略过
                    }

                    int version = JsonUtils.getInt(adObj, "pvc", 0);//包版本号

                    String adKey = JsonUtils.getString(adObj, "adk", "");
                    String title = JsonUtils.getString(adObj, "name", "");
                    String iconUrl = JsonUtils.getString(adObj, "siu", "");
                    String desc = JsonUtils.getString(adObj, "adtxt", "");
                    String size = JsonUtils.getString(adObj, "size", "");
                    int reward = JsonUtils.getInt(adObj, "points", 0);

                    int urlType = JsonUtils.getInt(adObj, "urlt", 0);
                    String url = JsonUtils.getString(adObj, "url", "");

                    String md5 = JsonUtils.getString(adObj, "md5code", "");

                    String taskSteps = JsonUtils.getString(adObj, "task_steps", "");

                    String taskAlert = JsonUtils.getString(adObj, "task_alert", "");
                    String taskOpen = JsonUtils.getString(adObj, "task_open", "");

                    // etm is read in seconds and multiplied by 1000 into an int at
                    // setTaskDurationMillis, so values above 2147483 seconds wrap around.
                    int maxTaskTime = JsonUtils.getInt(adObj, "etm", 0);

                    //获取额外任务列表
                    AppExtraTaskObjectList diyAdExtraTaskslist = null;
                    try {
                        JSONArray taskArrays = JsonUtils.getJSONArray(adObj, "tasks", null);

                        // The two per-ad extra-task flags are written only when "tasks" is
                        // non-empty. An ad without tasks keeps whatever flags an earlier response
                        // left in the static maps.
                        if (taskArrays != null && taskArrays.length() != 0) {
                            diyAdExtraTaskslist = new AppExtraTaskObjectList();
                            boolean hasUnfinishedTask = false;
                            boolean hasExtraTask = false;

                            try {
                                for (int j = 0; j < taskArrays.length(); j++) {
                                    try {
                                        // A task entry that fails to read is skipped, and the
                                        // entries before and after it are still added.
                                        JSONObject taskObject = taskArrays.getJSONObject(j);
                                        AppExtraTaskObject diyAdExtraTasks = new AppExtraTaskObject();
                                        //额外任务类型
                                        diyAdExtraTasks.setType(JsonUtils.getInt(taskObject, "at", 0));
                                        //额外任务文案
                                        diyAdExtraTasks.setAdText(JsonUtils.getString(taskObject, "adtext", ""));
                                        //额外任务积分
                                        diyAdExtraTasks.setPoints(JsonUtils.getInt(taskObject, "points", 0));
                                        //额外任务状态
                                        int taskStatus = JsonUtils.getInt(taskObject, "status", 0);
                                        diyAdExtraTasks.setStatus(taskStatus);
                                        //额外任务时间
                                        diyAdExtraTasks.setExtraFlag(JsonUtils.getInt(taskObject, "etm", 0));

                                        diyAdExtraTaskslist.add(diyAdExtraTasks);

                                        // NOT_START sets the unfinished flag and IN_PROGRESS sets
                                        // the extra flag. Both can be true for the same ad when
                                        // its tasks are mixed.
                                        if (taskStatus == AdExtraTaskStatus.NOT_START) {
                                            //存在未完成任务
                                            hasUnfinishedTask = true;
                                        }

                                        if (taskStatus == AdExtraTaskStatus.IN_PROGRESS) {
                                            //存在额外任务
                                            hasExtraTask = true;
                                        }
                                    } catch (Throwable e) {
                                        continue;
                                    }
                                }

                                //进行排序
                                Collections.sort(diyAdExtraTaskslist.getItems(), ExtraTaskSorter.comparator());

                                // Stored as 0 or 1 under the ad id, where getAdStatus reads them
                                // with default 0.
                                DiyOfferWallManager.hasUnfinishedTasks.put(adid, hasUnfinishedTask ? 1 : 0);
                                DiyOfferWallManager.hasExtraTasks.put(adid, hasExtraTask ? 1 : 0);
                            } catch (Throwable e) {
                            }
                        }
                    } catch (Throwable e2) {
                        diyAdExtraTaskslist = null;
                    }

                    // 任务类型
                    int adActionType = JsonUtils.getInt(adObj, "at", AdType.REGISTER);
                    // 是否奖励标志
                    int rewardFlag = JsonUtils.getInt(adObj, "isr", 0);
                    // 是否错误标志
                    int errorFlag = JsonUtils.getInt(adObj, "er", 0);

                    int expFlag = JsonUtils.getInt(adObj, "exp", 0);

                    //标签属性
                    int labelFlag = JsonUtils.getInt(adObj, "lb", 0);

                    // 容错
                    if (adActionType != AdType.EXPERIENCE && adActionType != AdType.REGISTER) {
                        adActionType = AdType.REGISTER;
                    }
                    // A zero or negative reward overrides isr and er: points 0 sets both flags to
                    // 1. saveAppsLocally then records install and open as done and sends status 1
                    // for action types 3 and 13.
                    if (reward <= 0) {
                        rewardFlag = errorFlag = 1;
                    }

                    AppSummaryObject diyAd = new AppSummaryObject();

                    diyAd.setAdId(adid);
                    diyAd.setTaskId(taskId);

                    diyAd.setPackageName(packageName);
                    diyAd.setVersionCode(version);//设置版本号
                    diyAd.setAdKey(adKey);
                    diyAd.setAppName(title);
                    diyAd.setIconUrl(iconUrl);
                    diyAd.setAdSlogan(desc);
                    diyAd.setAppSize(size);
                    diyAd.setPoints(reward);

                    // With urlt 1 the URL becomes the direct download URL, and the link and md5
                    // are cleared. Any other urlt keeps the URL as the link with its md5. An empty
                    // URL leaves all three unset.
                    if (!StringUtil.isEmpty(url)) {
                        if (urlType == 1) {
                            diyAd.setGoogleAdDownloadUrl(url);//设置下载地址
                        } else {
                            diyAd.setGoogleAdDownloadUrl(null);
                        }

                        if (urlType == 1) {
                            diyAd.setAdLinkUrl(null);
                        } else {
                            diyAd.setAdLinkUrl(url);
                        }

                        if (urlType == 1) {
                            diyAd.setMd5Code(null);
                        } else {
                            diyAd.setMd5Code(md5);
                        }
                    }

                    diyAd.setTaskSteps(taskSteps);
                    diyAd.setTaskAlert(taskAlert);
                    diyAd.setTaskOpen(taskOpen);
                    diyAd.setTaskDurationMillis(maxTaskTime * 1000);

                    // An empty task list is not attached, so the ad keeps whatever task list the
                    // summary object has by default.
                    if (diyAdExtraTaskslist != null && diyAdExtraTaskslist.size() > 0) {
                        diyAd.setExtraTaskList(diyAdExtraTaskslist);//额外任务列表
                    }

                    diyAd.setActionType(adActionType);
                    diyAd.setRewardFlag(rewardFlag);
                    diyAd.setErrorFlag(errorFlag);
                    diyAd.setExpFlag(expFlag);
                    diyAd.setSessionId(sessionId);
                    diyAd.setSessionKey(key);
                    diyAd.setPointsUnit(pointsUnit);
                    diyAd.setAdTag(labelFlag);

                    // packageHashByAdId keeps the hashed package name, not the raw one, so
                    // getAdStatus looks up the install and open maps by the hashCode of that
                    // hashed string, which matches the keys written by onActionType_StatusChange.
                    DiyOfferWallManager.packageHashByAdId.put(adid, HashUtils.hash(packageName));

                    // Reward record when first time displaying.
                    DiyOfferWallManager.rewardFlags.put(adid, rewardFlag);

                    // Error record when first time displaying.
                    DiyOfferWallManager.errorFlags.put(adid, errorFlag);

                    // Reverse map, from the hashCode of the hashed package to the ad id, used by
                    // onActionType_StatusChange for action type 4. When two ads share a package,
                    // the later one wins.
                    DiyOfferWallManager.adIdByPackageHash.put(HashUtils.hash(packageName).hashCode(), adid);

                    // Check the download Status
                    this.checkLocalApk(adid, url, md5);

                    diyAdlist.add(diyAd);

                } catch (Throwable ex) {
                    // 单条数据解析失败,不影响其他的解析
                }
            }

            SdkLog.debug("filter (remove invalid data) : %d", diyAdlist.size());

        } catch (Throwable ex) {
            SdkLog.warn("parse ad list json error!", ex);

            diyAdlist = null;
        }

        return diyAdlist;
    }

    /**
     * 发送签到任务
     * @param wadid : 广告id
     * @param done : 任务是否已完成
     * @param signInInterface : 签到回调
     */
    private void requestSignIn(final int wadid, final String sessionId, final String sessionKey, String adKey, boolean done, final SignInInterface signInInterface) {
        // The sign-in request runs on AsyncRunner; the method returns at once, and any result
        // reaches only signInInterface, which may be null.
        AsyncRunner.execute(new SignInTask(this, done, signInInterface, wadid, sessionId, sessionKey, adKey));
    }

    /**
     * 往DB添加应用
     */
    private void saveAppsLocally(AppSummaryObjectList summaryObjectList) {
        // Builds one AppRecord per ad and writes them all in one insertAll. A reward flag of 1
        // marks install as done and an error flag of 1 marks open as done, each with a matching
        // notifyStatus for action type 3 or 13. Any failure is swallowed, and the DB write is
        // skipped.
        try {

            List<AppRecord> appInfos = new ArrayList<AppRecord>();
            AppRecordDao dbHelper = AppRecordDao.getInstance(appContext);

            for (int i = 0; i < summaryObjectList.size(); i++) {

                try {

                    AppRecord appInfo = new AppRecord();

                    String pkgHashName = HashUtils.hash(summaryObjectList.get(i).getPackageName());
                    // An ad whose package name hashes to an empty string is left out of the DB.
                    if (StringUtil.isEmpty(pkgHashName)) {
                        continue;
                    }

                    appInfo.setAppName(summaryObjectList.get(i).getAppName());
                    appInfo.setPackageHash(pkgHashName);

                    int rewardFlag = summaryObjectList.get(i).getRewardFlag();
                    if (rewardFlag == 1) {
                        appInfo.setInstallDone(1);
                        // Sends status 1 for action type 3 through TaskStatusCenter, where the
                        // constructor registered this object. onActionType_StatusChange stores
                        // that status in installStatusByHash.
                        TaskStatusCenter.getInstance().notifyStatus(pkgHashName, 3, 1);
                    }

                    int errorFlag = summaryObjectList.get(i).getErrorFlag();
                    if (errorFlag == 1) {
                        appInfo.setOpenDone(1);
                        TaskStatusCenter.getInstance().notifyStatus(pkgHashName, 13, 1);
                    }

                    appInfo.setActionType(summaryObjectList.get(i).getActionType());
                    appInfo.setAdId(summaryObjectList.get(i).getAdId());// wall id

                    appInfos.add(appInfo);

                } catch (Throwable ex) {
                    continue;
                }
            }

            if (appInfos != null || appInfos.size() > 0) {
                dbHelper.insertAll(appInfos);
            }

        } catch (Throwable ex) {

        }
    }

    /**
     * 按任务状态过滤
     * @param dataList 数据列表
     * @param filterType 过滤标志
     */
    private void filterAdsByTaskStatus(AppSummaryObjectList dataList, int filterType) {
        // Each item is removed by at most one rule because of the continues. Removals are
        // collected first and applied once, so indices do not shift during the loop. With flags 9,
        // only the completed bit (8) matters here; bit 1 is the download-limit flag and is
        // ignored.
        boolean bFilterCompleted = false;
        boolean bFilterHasExtraTask = false;
        boolean bFilterUnfinished = false;

        try {
            if (dataList != null && !dataList.isEmpty()) {
                // 选择过滤项
                bFilterCompleted = ((filterType & FILTER_BY_COMPLETED_STATUS) != 0);
                bFilterHasExtraTask = ((filterType & FILTER_BY_EXTRA_TASK) != 0);
                bFilterUnfinished = ((filterType & FILTER_BY_UNFINISHED_STATUS) != 0);

                List<AppSummaryObject> filterList = new ArrayList<AppSummaryObject>();

                for (int i = 0; i < dataList.size(); i++) {

                    //过滤未完成
                    if (bFilterUnfinished && (dataList.get(i).getAdTaskStatus() == AdTaskStatus.NOT_COMPLETE)) {
                        filterList.add(dataList.get(i));
                        continue;
                    }

                    //过滤额外任务
                    if (bFilterHasExtraTask && (dataList.get(i).getAdTaskStatus() == AdTaskStatus.HAS_EXTRA_TASK)) {
                        // 需要过滤
                        filterList.add(dataList.get(i));
                        continue;
                    }

                    //过滤已完成
                    if (bFilterCompleted && (dataList.get(i).getAdTaskStatus() == AdTaskStatus.ALREADY_COMPLETE)) {
                        // 需要过滤
                        filterList.add(dataList.get(i));
                        continue;
                    }
                }

                if (!filterList.isEmpty())
                    dataList.removeItems(filterList);
            }
        } catch (Exception ex) {
            SdkLog.error(ex);
        } finally {
            // The flags are set only for a non-empty list, so an empty or null list logs nothing.
            // The log also runs after an exception, reporting the size at that point.
            if (bFilterUnfinished || bFilterHasExtraTask || bFilterCompleted) {

                StringBuilder builder = new StringBuilder();

                if (bFilterUnfinished)
                    builder.append("not completed");

                if (bFilterHasExtraTask)
                    builder.append((builder.length() == 0) ? "" : " && ").append("has extra task");

                if (bFilterCompleted)
                    builder.append((builder.length() == 0) ? "" : " && ").append("completed");

                SdkLog.debug("filter (filter %s ad) : %d", builder.toString(), dataList.size());
            }
        }
    }

    /**
     * 处理本地已安装的广告
     * @param dataList 数据列表
     */
    private void removeInstalledAds(AppSummaryObjectList dataList) {
        // No item is taken out of dataList. Installed ads with reward flag 0 whose stored action
        // type is 0 get a record marked install and open done, status notifications for 3 and 13,
        // and a place in the report list. Ads that are not installed get installedFlags 0.
        List<String> list = null;
        try {

            for (int i = 0; i < dataList.size(); i++) {

                AppSummaryObject appSummaryObject = dataList.get(i);

                String pkgName = appSummaryObject.getPackageName();
                String pkgHashName = HashUtils.hash(pkgName);

                if (PackageUtils.isInstalled(appContext, pkgName)) {
                    // 本地已安装
                    if (appSummaryObject.getRewardFlag() == 0) {

                        AppRecordDao dbHelper = AppRecordDao.getInstance(appContext);
                        AppRecord dbApp = dbHelper.query(pkgHashName);
                        // If the query or getActionType throws, the outer catch ends the loop
                        // early. The finally block still reports the packages collected so far.
                        if (dbApp.getActionType() == 0) {

                            AppRecord entity = new AppRecord();
                            entity.setPackageHash(pkgHashName);
                            entity.setInstallDone(1);
                            entity.setOpenDone(1);

                            // 通知安装任务状态
                            TaskStatusCenter.getInstance().notifyStatus(pkgHashName, 3, 1);
                            // 通知打开任务状态
                            TaskStatusCenter.getInstance().notifyStatus(pkgHashName, 13, 1);

                            // The new record is inserted only when deleting the old one succeeds.
                            // When delete returns false, the stored record is left as it was.
                            if (dbHelper.delete(entity)) {
                                dbHelper.insert(entity);
                            }
                            if (list == null) {
                                list = new ArrayList<String>();
                            }
                            // 添加应用包名到激活广告列表
                            list.add(pkgName);
                        }
                    }

                } else {
                    // Writing 0 here, together with a reward flag of 0 and NOT_DOWNLOAD, lets
                    // checkLocalApk look for an existing file in later calls such as
                    // getAdDetailData.
                    DiyOfferWallManager.installedFlags.put(appSummaryObject.getAdId(), 0);
                }

            }
        } catch (Throwable ex) {
        } finally {
            try {
                // The report carries raw package names, not the hashed ones used as DB and map
                // keys.
                if (list != null && list.size() > 0) {
                    // 上报激活列表
                    ActivationReporter.report(appContext, list);
                }
            } catch (Throwable e) {
            }
            SdkLog.debug("filter (handle app that already exists in the local) : %d", dataList.size());
        }
    }

    /**
     * 按剩余下载数过滤
     */
    private void filterByDownloadLimit(AppSummaryObjectList dataList) {

        // Keeps the first limit NOT_COMPLETE ads in list order and removes the later ones; ads in
        // any other status are never removed. With limit 2 and statuses N, C, N, N, the third N is
        // removed. A failed limit request gives 0, which removes every NOT_COMPLETE ad.
        int limit = 0;

        try {
            try {
                // userSession is filled by parseAdList earlier in the same requestAdList call. If
                // it were null, the NullPointerException is caught below and the list is left
                // unfiltered.
                limit = this.requestLimitCount(DiyOfferWallManager.userSession.getSessionId(), DiyOfferWallManager.userSession.getKey());
            } catch (Exception e) {
                SdkLog.error(e);
                return;
            }

            // 剩余可下载数小于列表数量
            if (dataList.size() > limit) {
                List<AppSummaryObject> filterList = new ArrayList<AppSummaryObject>();
                int count = 0;
                for (int i = 0; i < dataList.size(); i++) {
                    AppSummaryObject appSummaryObject = dataList.get(i);

                    if (appSummaryObject.getAdTaskStatus() == AdTaskStatus.NOT_COMPLETE) {
                        if (count < limit) {
                            count++;
                        } else {
                            filterList.add(appSummaryObject);
                        }
                    }
                }

                if (filterList.size() != 0) {
                    dataList.removeItems(filterList);
                }
            }

        } catch (Exception ex) {
            SdkLog.error(ex);

        } finally {
            SdkLog.debug("filter (download limit %d) : %d", limit, dataList.size());
        }
    }

    // 请求指定的URL
    private JSONObject requestJson(String url, String errorMsg, Object... args) throws NetworkException{
        // Sends a GET with module "wl" and action "a_dw_req". A null response throws
        // NetworkException with errorMsg formatted by args. A non-null response is handed to
        // JsonUtils.parse, whose result is returned as is.
        JSONObject json = null;
        RequestConfig requestArgs = new RequestConfig();
        requestArgs.setModule("wl");
        requestArgs.setAction("a_dw_req");
        final String response = HttpFetcher.get(appContext, url, requestArgs);
        if (response != null) {
            json = JsonUtils.parse(response);
        } else {
            throw new NetworkException(errorMsg, args);
        }
        return json;
    }

    // 检查广告包状态
    private void checkLocalApk(int adId, String url, String md5) {
        try {
            // Defaults of 1 for install and reward mean an ad missing from those maps never gets a
            // disk check. Only an ad with reward 0, installed flag 0 and NOT_DOWNLOAD reaches
            // findDownloadedFile.
            int installFlag = DiyOfferWallManager.installedFlags.get(adId, 1);
            int rewardFlag = DiyOfferWallManager.rewardFlags.get(adId, 1);
            int downloadFlag = DiyOfferWallManager.downloadStates.get(adId, AdDownloadStatus.NOT_DOWNLOAD);

            if (rewardFlag == 0 && installFlag == 0 && downloadFlag == AdDownloadStatus.NOT_DOWNLOAD) {

                // The lookup uses both URL and md5, so a file found under the same URL with
                // another md5 may not count as downloaded.
                File file = ApkDownloadManager.getInstance(appContext).findDownloadedFile(url, md5);

                if (file != null && file.exists()) {
                    DiyOfferWallManager.downloadStates.put(adId, AdDownloadStatus.ALERADY_DOWNLOAD);// 只修改下载状态
                }
            }
        } catch (Throwable ex) {
            // 这里屏蔽掉所有的异常,然后静默处理错误
        }
    }

    // -----------------------------------------------------------------------------------------------------------


    private static final int FILTER_BY_DOWNLOAD_LIMIT = 0x1;
    /**
     * Filter flags are separate bits: download limit 1, unfinished 2, extra task 4, completed 8.
     * They are combined with | and tested with &.
     */
    private static final int FILTER_BY_UNFINISHED_STATUS = 0x1 << 1;
    private static final int FILTER_BY_EXTRA_TASK = 0x1 << 2;
    private static final int FILTER_BY_COMPLETED_STATUS = 0x1 << 3;

    /**
     * Equals 6, so it removes NOT_COMPLETE and HAS_EXTRA_TASK ads and does not apply the download
     * limit.
     */
    private static final int FILTER_BY_WALL_TYPE = FILTER_BY_UNFINISHED_STATUS | FILTER_BY_EXTRA_TASK;

    /**
     * For the app wall with requestCount 20 and no user session, the query before encoding is
     * p=1&n=20&rtype=3&nshw=0&dtype=1&sp=1. Returns null when the parameters are rejected or when
     * building throws.
     */
    private String buildAdListUrl(int pageNo, int pageSize, int adWallType, int rewardType, int displayType, int sortBy) {

        String url = null;

        // Both the adWallType test (<= 4 || >= 1) and the sortBy test (which checks displayType,
        // not sortBy) accept any value, so only pageNo >= 1, pageSize >= 1, rewardType in
        // {-1,0,1} and displayType in {-1,1,2} can reject a request; a rejected request returns
        // null and requestAdList then returns null.
        if (pageNo >= 1 && pageSize >= 1 && (adWallType <= 4 || adWallType >= 1)
                && (rewardType == -1 || rewardType == 0 || rewardType == 1)
                && (displayType == -1 || displayType == 1 || displayType == 2)
                && (sortBy == -1 || displayType == 1 || displayType == 2)) {
            try {
                StringBuffer buffer = new StringBuffer(512);
                buffer.append("p=").append(pageNo);
                buffer.append("&n=").append(pageSize);
                buffer.append("&rtype=").append(adWallType);

                // A value of -1 leaves the matching parameter out. getOfferWallAdList never passes
                // -1, so all three parameters are sent for its requests.
                if (rewardType != -1) {
                    buffer.append("&nshw=").append(rewardType);
                }

                if (displayType != -1) {
                    buffer.append("&dtype=").append(displayType);
                }

                if (sortBy != -1) {
                    buffer.append("&sp=").append(sortBy);
                }

                String query = buffer.toString();
                // The whole query is encoded as one string before RequestUrlBuilder attaches it to
                // the list URL.
                query = QueryEncoder.encode(query);

                // The list URL, the encoded query and the fixed value 410 go to RequestUrlBuilder,
                // which returns the final URL to fetch.
                url = RequestUrlBuilder.build(appContext, ApiUrls.getAdListUrl(), query, 410);

            } catch (Throwable ex) {
            }
        }

        return url;
    }


}
