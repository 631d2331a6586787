/*
 * Schedules photo uploads by URI on a lazily created pool of three low-priority threads and tracks
 * each URI's status. Scheduling records an UploadTask, a status entry and the task's Future in
 * three static maps. http and https URIs skip the pool and are marked succeeded with their own
 * address. Each task moves its entry to UPLOADING and then to SUCCEED with the returned URL, or to
 * FAILED, posting an UploadStatusChangedEvent on every change. It finally drops its task and
 * Future entries, while the status entry stays until it is cleared or stopped.
 */
package com.jalralor.lib.uploader;

import android.net.Uri;
import android.text.TextUtils;

import com.jalralor.lib.event.UploadStatusChangedEvent;
import com.jalralor.utils.Logger;
import com.jalralor.skel.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class UploadManager {
    private static final String TAG = UploadManager.class.getSimpleName();

    /**
     * 最大允许添加的上传任务数目
     */
    private static final int MAX_TASKS_ALLOWED = 3;

    /**
     * 照片上传低优先级线程池工厂
     */
    private static LowPriorityThreadFactory sThreadFactory = new LowPriorityThreadFactory();

    /**
     * 照片上传线程池
     */
    private static ScheduledThreadPoolExecutor sUploadThreadPool = null;

    /**
     * 维护需上传的任务 URI -> UploadTask
     */
    private static Map<Uri, UploadTask> sUploadTaskArray = Collections.synchronizedMap(new HashMap<Uri, UploadTask>());

    /**
     * 维护需上传的任务 URI -> Future
     */
    private static Map<Uri, Future<?>> sUploadTaskFutureArray = Collections.synchronizedMap(new HashMap<Uri, Future<?>>());

    /**
     * 待上传照片URL集合
     */
    private static Map<Uri, RemotePhoto> mUploadStatusMap = new ConcurrentHashMap<Uri, UploadManager.RemotePhoto>();

    /**
     * 上传图片进度接口
     */
    public interface UploadProgressListener {
        /**
         * Implemented only inside UploadTask, where the reported byte counts feed
         * getUploadProgress.
         */
        public void newProgress(long uploadedBytes, long totalBytes);
    }

    public static void scheduleUpload(Uri uri) {
        scheduleUploadDelay(uri, 0);
    }

    public static void scheduleUploadDelay(Uri uri, int delayMilliSeconds) {
        scheduleUploadDelay(uri, delayMilliSeconds, null);
    }

    public static void scheduleUploadDelay(Uri uri, int delayMilliSeconds, Runnable runAfterScheduleRunnable) {
        // A null URI is ignored entirely, and runAfterScheduleRunnable is not run either.
        if (uri == null) {
            return;
        } else if (StringUtils.inList(uri.getScheme(), "http", "https")) {
            /*
             * 网络图片不用上传，默认成功，保存原始链接
             */
            RemotePhoto remotePhoto = new RemotePhoto();
            remotePhoto.uploadStatus = Status.SUCCEED;
            remotePhoto.remoteUrl = uri.toString();
            // Stored as SUCCEED with a URL so that isAllPhotosUploadSucceed and getUploadPhotos
            // count it like a finished upload.
            mUploadStatusMap.put(uri, remotePhoto);
            if (runAfterScheduleRunnable != null) {
                runAfterScheduleRunnable.run();
            }
            return;
        }

        UploadTask uploadTask = new UploadTask(uri);
        // Registered before the pool call, so isScheduled reports true from this point.
        sUploadTaskArray.put(uri, uploadTask);
        try {
            // The pool is rebuilt after stopUploading() shuts it down, so scheduling works again
            // after a full stop.
            if ((sUploadThreadPool == null) || sUploadThreadPool.isShutdown()) {
                // A core size of 3 caps concurrent uploads. A scheduled pool queues further tasks
                // rather than starting more threads.
                sUploadThreadPool = new ScheduledThreadPoolExecutor(MAX_TASKS_ALLOWED, sThreadFactory);
            }
            RemotePhoto remotePhoto = new RemotePhoto();
            remotePhoto.uploadStatus = Status.INIT;
            // The INIT entry goes in before scheduling so the task's own UPLOADING update finds an
            // entry to change, even with zero delay.
            mUploadStatusMap.put(uri, remotePhoto);

            // The task's finally block takes the same class lock. Its removal therefore waits
            // until this Future is stored, so a fast task cannot leave a stale Future entry.
            synchronized (UploadManager.class) {
                Future<?> task = sUploadThreadPool.schedule(uploadTask, delayMilliSeconds, TimeUnit.MILLISECONDS);
                sUploadTaskFutureArray.put(uri, task);
            }

            // post-schedule routines
            if (runAfterScheduleRunnable != null) {
                runAfterScheduleRunnable.run();
            }
        } catch (RejectedExecutionException e) {
            // A rejected schedule marks the URI FAILED and still posts the status event. The
            // follow-up Runnable is skipped.
            setUploadStatus(uri, Status.FAILED, null);
        }
    }

    public static void clearUploadMap() {
        mUploadStatusMap.clear();
    }


    public static boolean isScheduled(Uri uri) {
        // True from scheduling until the task finishes or is stopped, including while it waits out
        // its delay.
        return (sUploadTaskArray.get(uri) != null);
    }

    public static boolean isUploading(Uri uri) {
        UploadTask uploadTask = sUploadTaskArray.get(uri);
        // Unknown or finished URIs report false, since finished tasks are removed from the map.
        return (uploadTask != null) ? uploadTask.hasBeenStarted() : false;
    }

    public static int getUploadProgress(Uri uri) {
        UploadTask uploadTask = sUploadTaskArray.get(uri);
        return (uploadTask != null) ? uploadTask.getUploadProgress() : 0;
    }

    public static void stopUploading(Uri uri) {
        Future<?> task = sUploadTaskFutureArray.get(uri);
        if (task != null) {
            // cancel(true) also interrupts a running upload thread. All three entries are removed
            // whether or not the task had started.
            task.cancel(true);
        }

        sUploadTaskArray.remove(uri);
        sUploadTaskFutureArray.remove(uri);
        mUploadStatusMap.remove(uri);
    }

    /**
     * Stop uploading tasks and clear the task arrays.
     */
    public static void stopUploading() {
        try {
            if (sUploadThreadPool != null) {
                // shutdownNow interrupts running uploads and discards queued ones. The wait
                // afterwards is bounded to two seconds.
                sUploadThreadPool.shutdownNow();
                sUploadThreadPool.awaitTermination(2000L, TimeUnit.MILLISECONDS);
            }
            final int j = sUploadTaskArray.size();
            for (int i = 0; i < j; i++) {
            }
            mUploadStatusMap.clear();
        } catch (Exception e) {
            // Any exception, such as an interrupt during the wait, skips clearing the status map.
            // The finally block still empties the task and Future maps.
            return;
        } finally {
            sUploadTaskArray.clear();
            sUploadTaskFutureArray.clear();
        }
    }

    /**
     * 检查所有照片是否都已经上传成功
     *
     * @return true, 已经都上传后（或无需上传）成功
     */
    public static boolean isAllPhotosUploadSucceed() {
        boolean result = true;
        for (RemotePhoto remotePhoto : mUploadStatusMap.values()) {
            // Each entry needs both SUCCEED and a non-empty URL. An empty map yields true.
            if (!(remotePhoto.uploadStatus == Status.SUCCEED && !TextUtils.isEmpty(remotePhoto.remoteUrl))) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Check if any photos failed to upload
     */
    public static boolean havePhotosFailedToUpload() {
        boolean result = false;
        for (RemotePhoto remotePhoto : mUploadStatusMap.values()) {
            if (remotePhoto.uploadStatus == Status.FAILED) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Return all photos' url to upload
     */
    public static List<String> getUploadPhotos() {
        List<String> urls = new ArrayList<String>();
        for (RemotePhoto remotePhoto : mUploadStatusMap.values()) {
            // Results follow ConcurrentHashMap iteration order, not scheduling order.
            if (remotePhoto.uploadStatus == Status.SUCCEED && remotePhoto.remoteUrl != null) {
                urls.add(remotePhoto.remoteUrl);
            }
        }
        return urls;
    }

    /**
     * 上传任务
     */
    private static class UploadTask implements Runnable {
        private Uri mUri;
        private long mByteUploaded;
        private long mByteTotal;
        /**
         * Progress threshold. It stays 1, so any progress of 1% or more passes the listener's
         * check.
         */
        private int mNextProgressToShow = 1;
        private boolean mStarted = false;

        /**
         * @param uri        图片内存地址
         */
        public UploadTask(Uri uri) {
            mUri = uri;
        }

        @Override
        public void run() {
            // Set before any work so that isUploading turns true as soon as a pool thread picks
            // the task up.
            mStarted = true;
            try {
                setUploadStatus(mUri, Status.UPLOADING, null);
                // Blocks this pool thread for the whole HTTP upload. A null URL from Uploader
                // still records SUCCEED, which isAllPhotosUploadSucceed and getUploadPhotos then
                // do not count.
                String remotePhotoUrl = Uploader.upload(mUri, "snacks");

                setUploadStatus(mUri, Status.SUCCEED, remotePhotoUrl);
            } catch (Throwable e) {
                Logger.e(e);
                setUploadStatus(mUri, Status.FAILED, null);
            } finally {
                synchronized (UploadManager.class) {
                    sUploadTaskArray.remove(mUri);
                    sUploadTaskFutureArray.remove(mUri);
                }
            }
        }

        public boolean hasBeenStarted() {
            return mStarted;
        }

        public void notifyUploadProgressUpdated() {
            //NOP
        }

        public int getUploadProgress() {
            if (mByteTotal <= 0L) {
                return 0;
            } else {
                // Example: 512 of 2048 bytes gives 51200 / 2048 = 25. The min keeps over-reported
                // byte counts at 100.
                return Math.min(100, Math.round((mByteUploaded * 100L) / mByteTotal));
            }
        }

        private UploadProgressListener mListener = new UploadProgressListener() {
            @Override
            public void newProgress(long uploadedByte, long totalBytes) {
                mByteUploaded = uploadedByte;
                mByteTotal = totalBytes;
                if (getUploadProgress() >= mNextProgressToShow) {
                    notifyUploadProgressUpdated();
                }
            }
        };
    }

    /**
     * 照片上传线程池工厂－－低优先级线程池
     */
    private static class LowPriorityThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            // Minimum priority lowers these threads' share of CPU against the UI thread.
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    }

    /**
     * 上传状态静态类定义
     */
    public static class Status {
        /**
         * INIT: 初始化，尚未开始逻辑
         */
        public static final int INIT = 0;

        /**
         * PENDING: 等待中
         */
        public static final int PENDING = 1;

        /**
         * UPLOADING: 上传中
         */
        public static final int UPLOADING = 2;

        /**
         * SUCCEED: 成功
         */
        public static final int SUCCEED = 3;

        /**
         * FAILED: 失败
         */
        public static final int FAILED = 4;
    }

    /**
     * 待上传照片
     */
    private static class RemotePhoto {
        /**
         * Holds one of the Status constants and changes through setUploadStatus and the scheduling
         * path.
         */
        public int uploadStatus;
        public String remoteUrl;
    }

    /**
     * 更新状态
     */
    public static void setUploadStatus(Uri uri, int uploadStatus, String remoteUrl) {
        // A URI with no entry, for example after clearUploadMap or stopUploading, is not
        // recreated, but the event is still posted.
        RemotePhoto remotePhoto = mUploadStatusMap.get(uri);
        if (remotePhoto != null) {
            remotePhoto.uploadStatus = uploadStatus;
            remotePhoto.remoteUrl = remoteUrl;
        }
        EventBus.getDefault().post(new UploadStatusChangedEvent(uri, uploadStatus, remoteUrl));
    }
}
