/*
 * Sets up the app process: before onCreate it initialises JLibrary and a multidex delegate, and in
 * onCreate it runs the rest of the setup only when the process name equals the package name. That
 * main-process setup builds the HTTP client, configures logging and UtilsManager, fills the basic
 * permission list, writes a max aspect value into meta-data, starts event statistics and then asks
 * MiitHelper for the OAID. The OAID comes back later through onIdsAvalid or onError, which store
 * it in devicesId.
 */
package com.fenvabex.utils.ff;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.bun.miitmdid.core.JLibrary;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.statistics.service.GameEventStatistics;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.LBChannel;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.UtilsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Protocol;

@SuppressWarnings("WeakerAccess")
public class BaseApplication extends Application implements MiitHelper.AppIdsUpdater{
    private static final String TAG = "FFUtilsBase";
    /**
     * 60 * 1000 = 60000, passed as both the connect and the read timeout of the HTTP client.
     */
    private static final long TIME_OUT = 60 * 1000;
    //-------------------------------activity的action标识--------------------------------------------
    public static final String ACTIVITY_ACTION_SPLASH            = ".splash_activity";
    public static final String ACTIVITY_ACTION_FIRST_TRANSITION  = ".first_transition_activity";
    public static final String ACTIVITY_ACTION_HOST              = ".game_activity";
    public static final String ACTIVITY_ACTION_SECOND_TRANSITION = ".second_transition_activity";
    //----------------------------权限相关-------------------------------------------------------
    private List<String> mBasicPermissions = new ArrayList<>();
    //--------------------------------------------------------------------------------------------
    private String devicesId = "";

    /**
     * 用于添加项目所需要的最基本权限
     *
     * @param permission 权限
     */
    protected void addBasicPermission(String... permission) {
        mBasicPermissions.addAll(Arrays.asList(permission));
    }

    public String getDevicesId() {
        return devicesId;
    }
    /**
     * 获取预添加权限列表
     *
     * @return 权限列表
     */
   public List<String> getBasicPermissions() {
        return mBasicPermissions;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Both initialisations run here, before onCreate, in every process of the app, not only
        // the main one.
        JLibrary.InitEntry(base);
        MultiDexApplicationDelegte multiDexApplicationDelegte = new MultiDexApplicationDelegte();
        multiDexApplicationDelegte.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Secondary processes skip all main-process setup; if the lookup yields "unknown", the
        // main process skips it as well.
        if (getPackageName().equals(getCurrentProcessName())) {
            onCreateOnlyInMainProcess();
        }
    }

    /**
     * 该方法只会在程序的主进程中执行
     */
    public void onCreateOnlyInMainProcess() {
        //初始化HttpUtils
        initHttpUtils();
        //初始化公共库 用于log和敏感或操作
        initCommonModule();
        //预设权限需要，需要在此方法调用之前向mBasicPermissions集合中添加基本权限
        preSetPermissions();
        //设置最大屏幕宽高比
        setMaxAspect();
        //初始化数据埋点
        GameEventStatistics.init(this);
        //初始化oaid获取
        MiitHelper appIdsHelper = new MiitHelper(this);
        // The OAID lookup runs asynchronously, so devicesId may still be empty right after
        // onCreate returns.
        appIdsHelper.getDeviceIds(this);

    }

    private void initHttpUtils() {
        HttpUtils.ClientBuilder clientBuilder = new HttpUtils.ClientBuilder();
        clientBuilder.connectTimeOut(TIME_OUT)
                .readTimeOut(TIME_OUT)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1));
        // HTTP/1.1 is the only protocol in the list, so the client never negotiates HTTP/2.
        HttpUtils.initClient(clientBuilder);
    }

    private void initCommonModule() {
        LogUtils.getCONFIG().setLogTag(TAG);                //设置log的tag
        UtilsManager.init(this);
    }

    /**
     * Runs after any permissions a subclass has already added, so this method's entries come after
     * them in the list.
     */
    private void preSetPermissions() {
        //非 Google Play 渠道才添加读取手机状态权限
        if (!AppInfoUtils.getFenvabexChannel().equals(LBChannel.Channel.GOOGLEPLAY.toString())) {
            addBasicPermission(Manifest.permission.READ_PHONE_STATE);
        }
        addBasicPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Matches this process's pid against the running-process list and falls back to "unknown" when
     * there is no match or no ActivityManager.
     */
    private String getCurrentProcessName(){
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
            return "unknown";
        }
        return "unknown";
    }

    private void setMaxAspect() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtils.E("setMaxAspect error:" + e.getMessage());
        }
        if (appInfo != null) {
            // Writes "2.4" into the in-memory meta-data bundle under "android.max_aspect"; if the
            // package lookup fails, the exception below aborts onCreate.
            appInfo.metaData.putString("android.max_aspect", "2.4");
        } else {
            throw new IllegalArgumentException(" get application info = null, has no meta data! ");
        }
    }

    @Override
    public void onIdsAvalid(@NonNull String oaid) {
        devicesId = oaid;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        LogUtils.D("get devices error : code = "  + errorCode + ", message = " + errorMsg);
        devicesId = "";
    }
}
