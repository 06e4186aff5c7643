/*
 * Downloads one file into a .temp file with HTTP range requests, and keeps the reached offset in a
 * .cache file so a later start resumes. On finish it renames the file and checks its MD5, then
 * reports JSON to a DownloadListner. start sends a first GET only to learn the length and size the
 * temp file; download then sends one ranged GET per part. Worker code posts MSG_ codes to this
 * Handler, whose handleMessage throttles progress and uploads a DownloadMessage report at each new
 * tenth and on finish or error.
 */
package com.fenvabex.fflibrarydownload;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.fenvabex.network.callback.FileCallBack;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.LogUtils;

import io.reactivex.disposables.Disposable;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * @description: 下载任务，管理整个下载流程、下载线程、进度、状态等，同时也提供暂停、继续、取消下载操作
 */
public class DownloadTask extends Handler {

    private DownloadListner mListner;//下载状态监听器

    private HttpUtils mHttpUtil;

    /**
     * Set in start's first response; download and the finish branch of handleMessage use it, so it
     * stays null until that response arrives.
     */
    private File mTmpFile;
    private long mFileLength;//文件总长度
    /**
     * Bytes done per part, counted from the part's startIndex so that resumed bytes are included;
     * handleMessage adds them up.
     */
    private long[] mProgress;//每个线程的下载进度
    /**
     * Also the modulus in confirmStatus; with 1, every count is a multiple, so no message is held
     * back.
     */
    private final int THREAD_COUNT = 1;//线程数量
    private File[] mCacheFiles;//线程的缓存记录文件

    /**
     * volatile so a write on one thread is seen on the others, such as pause set on the caller's
     * thread and read in the download loop.
     */
    private volatile boolean isDownloading = false;//是否正在下载
    private volatile boolean pause, cancel;//暂停、取消

    private String mUrl;
    private String mMd5;
    private String mDownPath;

    /**
     * Count part reports of each kind; confirmStatus holds back a report until every part has sent
     * one.
     */
    private AtomicInteger childCanleCount = new AtomicInteger(0);
    private AtomicInteger childPauseCount = new AtomicInteger(0);
    private AtomicInteger childFinshCount = new AtomicInteger(0);
    private AtomicInteger errorCount = new AtomicInteger(0);

    private final static int MSG_PROGRESS = 0x01;
    private final static int MSG_FINISH = 0x02;
    private final static int MSG_PAUSE = 0x03;
    private final static int MSG_CANCEL = 0x04;
    private final static int MSG_ERROR = 0x05;

    private final static long TIME_OUT = 30000;


    /**
     * One report reused for every upload of this task, so fields set by an earlier upload stay in
     * later ones.
     */
    private DownloadMessage downloadMessage = null;
    /**
     * Set before MSG_ERROR is posted and read by that message's branch in handleMessage.
     */
    private Throwable mThrowable = null;

    private String uploadUrl = "";
    /**
     * Empty until the finish branch hashes the renamed file.
     */
    private String fileMD5 = "";
    /**
     * True when the cache file held an offset above 0; uploads send it as endpoint "0", and "1"
     * otherwise.
     */
    private boolean endpoint = false;//是否断点

    /**
     * Only the ranged request from download is kept here, so that pause and cancel can dispose it.
     */
    private Disposable disposable;

    /**
     * Fills the report's fixed fields once and derives the upload address, so base "B" gives
     * "B/downloaderrfileinfo". The implicit Handler() super call ties handleMessage to the looper
     * of the creating thread.
     */
    @SuppressLint("MissingPermission")
    public DownloadTask(String deviceid, String url, String md5, String baseurl, String downPath, DownloadListner
            listner) {
        mUrl = url;
        mMd5 = md5;
        mDownPath = downPath;
        mListner = listner;
        mProgress = new long[THREAD_COUNT];
        mCacheFiles = new File[THREAD_COUNT];
        mHttpUtil = HttpUtils.getInstance();


        downloadMessage = new DownloadMessage();
        downloadMessage.setIp(DeviceUtils.getLocalNetworkIP());
        downloadMessage.setBegintime("" + System.currentTimeMillis());
        downloadMessage.setCode_version("" + AppInfoUtils.getVersionCode());
        downloadMessage.setDeviceid(deviceid);
        downloadMessage.setGame_pause("1");
        downloadMessage.setCountry(Locale.getDefault().getCountry());

        uploadUrl = baseurl + "/downloaderrfileinfo";
    }

    /**
     * Restores game_pause to "1" after uploadActivityPauseLog set it to "0".
     */
    public void setGameResume() {
        downloadMessage.setGame_pause("1");
    }

    public String getFileName(String url) {
        return url.replaceAll("/", "").replaceAll(":", "_");
    }

    /**
     * 开始下载
     */
    public synchronized void start() {
        // A finished file whose MD5 matches, ignoring case, is reported as success at once with no
        // network call, even while a download runs; with no listener it just returns.
        File file = new File(mDownPath, getFileName(mUrl));
        if (file.exists() && MD5Utils.getFileMD5(file).equalsIgnoreCase(mMd5)) {
            Response response = new Response();
            response.setCode(ResponseCode.SUCCESS);
            response.setData(file.getAbsoluteFile());
            if (mListner != null) {
                try {
                    mListner.onFinished(response.toJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtils.D("file already exists." );
            }
            return;
        }

        // A second start while a download runs does nothing; pause, cancel, finish and errors
        // clear the flag.
        if (isDownloading) {
            return;
        }
        isDownloading = true;

        // This first GET carries no range; parseResponse reads only the length and closes the body
        // unread.
        mHttpUtil.get("DOWN_FILE", mUrl, null, new FileCallBack(mDownPath, getFileName(mUrl) + ".temp") {
            @Override
            public File parseResponse(ResponseBody body) throws IOException {
                mFileLength = body.contentLength();
                close(body);

                downloadMessage.setTotal_length("" + mFileLength);

                mTmpFile = new File(mDownPath, getFileName(mUrl) + ".temp");
                if (!mTmpFile.getParentFile().exists()) {
                    mTmpFile.getParentFile().mkdirs();
                }
                // Sizes the temp file to the full length up front, so each part can seek to its
                // own offset and write there.
                RandomAccessFile tmpAccessFile = new RandomAccessFile(mTmpFile, "rw");
                tmpAccessFile.setLength(mFileLength);
                close(tmpAccessFile);

                // Splits the length into equal parts, with the last part taking the remainder. For
                // example, 1000 bytes over 3 parts would give 0-332, 333-665 and 666-999; with
                // THREAD_COUNT 1 it is the single range 0-999.
                long range = mFileLength / THREAD_COUNT;
                for (int threadId = 0; threadId < THREAD_COUNT; threadId++) {
                    long startIndex = threadId * range;
                    long endIndex = (threadId + 1) * range - 1;
                    if (threadId == (THREAD_COUNT - 1)) {
                        endIndex = mFileLength - 1;
                    }
                    // Runs inside the first response's parseResponse, so mTmpFile is set before
                    // any part opens it; an IOException from download propagates out of this
                    // method.
                    download(startIndex, endIndex, threadId);// 子线程请求下载
                }
                return mTmpFile;
            }

            @Override
            public void onSuccess(File file) {
            }

            // Clears the flags so a later start can run, and stores the cause before posting
            // MSG_ERROR so the handler finds it.
            @Override
            public void onFailure(Throwable throwable) {
                isDownloading = false;
                resetStutus();
                mThrowable = throwable;
                sendEmptyMessage(MSG_ERROR);
            }
        });
    }

    /**
     * 按字节区间下载一个分片，已下载位置记录在缓存文件中以便断点续传
     */
    private void download(final long startIndex, long endIndex,final int threadId) throws IOException {
        // Named per part and per URL, for example thread0_https_hab.zip.cache, so a later start of
        // the same URL finds it again.
        final File cacheFile = new File(mDownPath, "thread" + threadId + "_" +
                getFileName(mUrl) + ".cache");
        mCacheFiles[threadId] = cacheFile;
        // Opening in "rwd" mode creates the file, so the exists check below always passes. For a
        // new, empty file, readLine gives null, parseLong throws NumberFormatException, and the
        // start stays at startIndex. "rwd" also writes every update straight to storage, so the
        // saved offset survives a crash.
        final RandomAccessFile cacheAccessFile = new RandomAccessFile(cacheFile, "rwd");

        // A final copy of the resume offset, needed because the callback below reads it.
        final long finalStartIndex;
        long newStartIndex = startIndex;
        if (cacheFile.exists()) {
            String startIndexStr = cacheAccessFile.readLine();

            try {
                newStartIndex = Long.parseLong(startIndexStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        finalStartIndex = newStartIndex;
        // Records whether this run resumes; a saved offset of 524288 sends bytes=524288-end and
        // makes endpoint true.
        if (newStartIndex > 0) {
            endpoint = true;
        } else {
            endpoint = false;
        }

        // HTTP header names ignore case, so this is the Range header; it asks only for the bytes
        // from the resume offset to the part's end.
        HttpRequest request = new HttpRequest.ClientBuilder()
                .addHeaderParams("RANGE", "bytes=" + finalStartIndex + "-" + endIndex)
                .build();

        disposable = mHttpUtil.get("DOWN_FILE", mUrl, request, new FileCallBack(mDownPath, cacheFile.getName()) {
            @Override
            public File parseResponse(ResponseBody body) throws IOException {
                InputStream is = body.byteStream();
                // Positioned at the resume offset, so new bytes land where the last run stopped.
                RandomAccessFile tmpAccessFile = new RandomAccessFile(mTmpFile, "rw");
                tmpAccessFile.seek(finalStartIndex);
                // A 4096-byte buffer, since 1024 shifted left by 2 is 4096.
                byte[] buffer = new byte[1024 << 2];
                int length = -1;
                int total = 0;
                long progress;
                while ((length = is.read(buffer)) > 0) {
                    // The flags are checked after a chunk is read but before it is written, so
                    // that chunk is dropped. Cancel deletes the cache file so a later start begins
                    // at 0, while pause keeps it so a later start resumes.
                    if (cancel) {
                        close(cacheAccessFile, is, body, tmpAccessFile);
                        cleanFile(cacheFile);
                        sendEmptyMessage(MSG_CANCEL);
                        return null;
                    }
                    if (pause) {
                        close(cacheAccessFile, is, body, tmpAccessFile);
                        sendEmptyMessage(MSG_PAUSE);
                        return null;
                    }
                    tmpAccessFile.write(buffer, 0, length);
                    total += length;
                    // The absolute offset reached, for example a resume at 500 plus 100 new bytes
                    // gives 600. It only grows, so each write has at least as many digits as the
                    // last, and overwriting from position 0 leaves no stale digits.
                    progress = finalStartIndex + total;
                    cacheAccessFile.seek(0);
                    cacheAccessFile.write((progress + "").getBytes("UTF-8"));
                    // Counted from startIndex, not the resume offset, so a part starting at 0 and
                    // resumed at 500 shows 600 after 100 new bytes.
                    mProgress[threadId] = progress - startIndex;
                    // One message per chunk; handleMessage decides how often the listener hears of
                    // it.
                    sendEmptyMessage(MSG_PROGRESS);
                }
                // End of stream: the part is complete, so its cache file is deleted and MSG_FINISH
                // is posted.
                close(cacheAccessFile, is, body, tmpAccessFile);
                cleanFile(cacheFile);
                sendEmptyMessage(MSG_FINISH);
                return cacheFile;
            }

            @Override
            public void onDownProgress(float progress, long total) {
                super.onDownProgress(progress, total);
            }

            @Override
            public void onSuccess(File file) {
            }

            // With THREAD_COUNT 1, confirmStatus never holds back, so every failure clears the
            // flags and posts MSG_ERROR.
            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.E("down failed :" + throwable.getMessage());
                if (confirmStatus(errorCount)) {
                    return;
                }
                isDownloading = false;
                resetStutus();
                mThrowable = throwable;
                sendEmptyMessage(MSG_ERROR);
            }
        });
    }

    private long lastCallProgressTime = 0;

    /**
     * Reused for every progress callback; mProgressData also feeds current_length in uploadLog.
     */
    Response progressResponse = new Response();

    Progress mProgressData = new Progress();



    @Override
    public void handleMessage(Message msg) {
        // Without a listener every message is dropped, including the finish branch that renames
        // and checks the file.
        if (mListner == null) {
            return;
        }
        Response response = new Response();

        switch (msg.what) {
            case MSG_PROGRESS:
                long progress = 0;
                for (long tmp : mProgress) {
                    progress += tmp;
                }
                long currentTime = System.currentTimeMillis();
                // Sends at most one progress callback per 1500 ms. With the last one at 1000, a
                // message at 2000 is skipped and one at 2600 is sent; the time moves only when the
                // callback ran.
                if ((currentTime - lastCallProgressTime) > 1500) {
                    progressResponse.setCode(ResponseCode.PROGRESS);
                    mProgressData.setCurrentLength(String.valueOf(progress));
                    mProgressData.setTotalLength(String.valueOf(mFileLength));
                    progressResponse.setData(mProgressData);
                    try {
                        mListner.onProgress(progressResponse.toJson());
                        lastCallProgressTime = currentTime;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Progress decile from 0 to 10, for example 350 of 1000 bytes gives 3. A log is
                // uploaded once per new decile, and the first message at 0 uploads because
                // lastUpload starts at -1, and a finish or cancel sets it back to -1.
                int currentUpload = (int) (((1.0f * progress / mFileLength * 100) / 10));
                // With mFileLength 0 and no progress, the float division gives NaN, which casts to
                // 0.
                if (currentUpload > lastUpload) {
                    LogUtils.D("上传日志" + currentUpload);
                    lastUpload = currentUpload;
                    uploadLog(null);
                }
                break;
            case MSG_FINISH:
                // Ignored until every part has finished; then the flags clear and the decile count
                // restarts.
                if (confirmStatus(childFinshCount)) {
                    return;
                }
                resetStutus();
                lastUpload = -1;

                long endProgress = 0;
                for (long tmp : mProgress) {
                    endProgress += tmp;
                }
                // Stores the final byte count so the report sent below carries it.
                mProgressData.setCurrentLength(String.valueOf(endProgress));

                File file = new File(mDownPath, getFileName(mUrl));
                // The MD5 is taken from the renamed file; a mismatch reports MD5_ERROR to onError
                // but leaves that file in place under its final name.
                if (mTmpFile.renameTo(file)) {
                    fileMD5 = MD5Utils.getFileMD5(file);
                    if (mMd5.equalsIgnoreCase(fileMD5)) {
                        response.setCode(ResponseCode.SUCCESS);
                        response.setData(file.getAbsoluteFile());
                        try {
                            mListner.onFinished(response.toJson());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        response.setCode(ResponseCode.MD5_ERROR);
                        response.setMessage("file MD5 error，" + "download MD5 = " + fileMD5 + "service MD5 = "
                                + mMd5);
                        try {
                            mListner.onError(response.toJson());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // When the rename fails, the message says whether the temp file is gone, or
                    // adds the expected length if it still exists.
                    String fileMsg = "";
                    if (!mTmpFile.exists()) {
                        fileMsg = "create temp not exists";
                        LogUtils.D(fileMsg);
                    } else {
                        fileMsg = "create temp not exists :" + mFileLength;
                        LogUtils.D(fileMsg);
                    }

                    response.setCode(ResponseCode.IO_ERROR);
                    response.setMessage("rename file failed." + fileMsg);
                    try {
                        mListner.onError(response.toJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Posts the closing report for either outcome; downloaded becomes "0" only for
                // SUCCESS.
                uploadLog(response);

                break;
            case MSG_PAUSE:
                // Clears the flags so start can resume; the part progress and the cache file stay.
                if (confirmStatus(childPauseCount)) {
                    return;
                }
                resetStutus();
                mListner.onPause();
                break;

            case MSG_CANCEL:
                if (confirmStatus(childCanleCount)) {
                    return;
                }
                resetStutus();
                // A cancel starts over, so part progress goes back to zero and the decile to -1.
                mProgress = new long[THREAD_COUNT];
                lastUpload = -1;
                mListner.onCancel();
                break;

            case MSG_ERROR:
                resetStutus();
                isDownloading = false;
                // A null cause stops here after logging, with no onError call and no upload.
                if (mThrowable != null) {
                    if (mThrowable instanceof IOException) {
                        response.setCode(ResponseCode.IO_ERROR);
                        response.setMessage(mThrowable.toString());
                    } else if (mThrowable instanceof HttpException) {
                        response.setCode(ResponseCode.NET_ERROR);
                        HttpException e = (HttpException) mThrowable;

                        response.setMessage("code = " + e.code() + " errorMessage = " + e.toString());

                    } else {
                        response.setCode(ResponseCode.UNKNOW);
                        response.setMessage(mThrowable.toString());
                    }

                } else {
                    LogUtils.D(" error : " + "mThrowable is empty");
                    break;
                }
                if(mListner != null){
                    try {
                        mListner.onError(response.toJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                uploadLog(response);
                break;
        }
    }

    /**
     * Closes each non-null argument in order; an IOException is printed, not thrown, and ends the
     * loop.
     */
    private void close(Closeable... closeables) {
        int len = closeables.length;
        try {
            for (Closeable closeable : closeables) {
                if (null != closeable) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            for (int i = 0; i < len; i++) {
                closeables[i] = null;
            }
        }
    }

    /**
     * Deletes each non-null file and ignores whether the delete succeeded; cancel passes the
     * mCacheFiles array straight in.
     */
    private void cleanFile(File... files) {
        for (File file : files) {
            if (null != file) {
                file.delete();
            }
        }
    }

    /**
     * 停止下载
     */
    public void pause() {
        // Sets the flag the read loop checks on its next chunk, then disposes the running request
        // if there is one.
        pause = true;
        if(disposable != null){
            disposable.dispose();
        }
    }

    /**
     * 取消下载
     */
    public void cancel() {
        // Deletes the temp file at once. If nothing is running, no read loop will post MSG_CANCEL,
        // so the cache files are deleted and onCancel is called here; otherwise the loop's cancel
        // path does that.
        cancel = true;
        cleanFile(mTmpFile);
        if (!isDownloading && mListner != null) {
            cleanFile(mCacheFiles);
            resetStutus();
            lastUpload = -1;
            mListner.onCancel();
        }
        if(disposable != null){
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Clears all three flags; the finish, pause, cancel and error branches call it so the next
     * start can run.
     */
    private void resetStutus(){
        pause = false;
        cancel = false;
        isDownloading = false;
    }

    private boolean confirmStatus(AtomicInteger count) {

        // Returns true while the count is not a multiple of THREAD_COUNT. With 3 parts, counts 1
        // and 2 hold back and 3 lets the report through; with 1 it always returns false.
        int status = count.incrementAndGet();
        if ((status % THREAD_COUNT) == 0) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    int lastUpload = -1;

    /**
     * Posts the current report at once, with game_pause "0" and the resume flag, changing no time
     * other than uploadtime.
     */
    public void uploadActivityPauseLog() {
        try {
            downloadMessage.setUploadtime("" + System.currentTimeMillis());
            if (endpoint) {
                downloadMessage.setEndpoint("0");
            } else {
                downloadMessage.setEndpoint("1");
            }
            downloadMessage.setGame_pause("0");

            HttpRequest request = new HttpRequest.ClientBuilder()
                    .addBodyParams(downloadMessage.toJson())
                    .build();
            mHttpUtil.post("uploadLog", uploadUrl, request, new StringCallback() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.D("upload game pause log success :" + result);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.E("upload game pause log failed msg = " + throwable.getMessage());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void uploadLog(Response response) {

        try {
            downloadMessage.setUploadtime("" + System.currentTimeMillis());
            if (endpoint) {
                downloadMessage.setEndpoint("0");
            } else {
                downloadMessage.setEndpoint("1");
            }
            // A null response means a mid-download progress report, so only current_length is
            // refreshed; any error_msg, md5 or endtime from an earlier report stays in it.
            if (response == null) {
                //这里只有上传当前进度的
                downloadMessage.setCurrent_length(mProgressData.getCurrentLength());
            } else {
                downloadMessage.setError_msg(response.getMessage());
                downloadMessage.setCurrent_length(mProgressData.getCurrentLength());
                downloadMessage.setEndtime("" + System.currentTimeMillis());
                // fileMD5 stays empty until the finish branch hashes the file.
                downloadMessage.setMd5(fileMD5.toLowerCase());
                if (response.getCode() == ResponseCode.SUCCESS) {
                    downloadMessage.setDownloaded("0");
                } else {
                    downloadMessage.setDownloaded("1");
                }
            }
            HttpRequest request = new HttpRequest.ClientBuilder()
                    .addBodyParams(downloadMessage.toJson())
                    .build();
            // The result is only logged, and the report is not retried.
            mHttpUtil.post("uploadLog", uploadUrl, request, new StringCallback() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.D("upload log success :" + result);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.E("upload log failed msg = " + throwable.getMessage());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
