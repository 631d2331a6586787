/*
 * Tracks photo uploads keyed by Uri in static shared maps. scheduleUploadDelay marks http and
 * https URIs as already succeeded, using the URI string as the remote URL. For any other scheme it
 * records an INIT status and schedules an UploadTask on a pool with three core threads, created on
 * first use. Each task moves its status to UPLOADING and then to SUCCEED or FAILED through
 * setUploadStatus, which also posts an UploadStatusChangedEvent. When it finishes, the task
 * removes its own entries from the task and future maps. Task-map queries cover scheduling and
 * progress, while status-map queries see finished uploads until the status map is cleared.
 */
package com.jalralor.snacks.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.jalralor.skel.utils.StringUtils;
import com.jalralor.snacks.event.UploadStatusChangedEvent;
import com.jalralor.snacks.utils.UploadUtils;
import com.jalralor.utils.Logger;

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
     * Reports byte counts during an upload; inside UploadTask it sets the counters that
     * getUploadProgress divides.
     */
    public interface UploadProgressListener {
        public void newProgress(long uploadedBytes, long totalBytes); 
    }
      
    private static LowPriorityThreadFactory sThreadFactory = new LowPriorityThreadFactory();
    /**
     * Created on the first schedule and rebuilt whenever it is shut down, for example after
     * stopUploading() calls shutdownNow.
     */
    private static ScheduledThreadPoolExecutor sUploadThreadPool = null;
    private static final int MAX_TASKS_ALLOWED = 3;
    /**
     * Holds a task from scheduling until its run() finishes, so isScheduled, isUploading and
     * getUploadProgress only see unfinished tasks.
     */
    private static Map<Uri, UploadTask> sUploadTaskArray = Collections.synchronizedMap(new HashMap<Uri, UploadTask>());
    /**
     * Kept so stopUploading(Uri) can cancel a single task through its future.
     */
    private static Map<Uri, Future<?>> sUploadTaskFutureArray = Collections.synchronizedMap(new HashMap<Uri, Future<?>>());
    /**
     * Unlike the two task maps, entries stay after a task ends, until clearUploadMap, a stop call
     * or a new schedule for the same uri replaces them.
     */
    private static Map<Uri, RemotePhoto> mUploadStatusMap = new ConcurrentHashMap<Uri, RemotePhoto>();

    public static void scheduleUpload(Uri uri) {
        scheduleUploadDelay(uri, 0);
    }
    
    public static void scheduleUploadDelay(Uri uri, int delayInMs) {
        scheduleUploadDelay(uri, delayInMs, null);
    }

    /**
     * A null uri does nothing, and postScheduleTask is not run for it. Otherwise postScheduleTask
     * runs on the caller's thread right after scheduling, unless the schedule is rejected.
     */
    public static void scheduleUploadDelay(Uri uri, int delayInMs, Runnable postScheduleTask) {
        if (uri != null) {
            String scheme = uri.getScheme();

            if (!StringUtils.inList(scheme, "http", "https")) {
                // for images that only exist on the phone
                UploadTask task = new UploadTask(uri);
                // Scheduling the same uri twice overwrites this entry and the future entry; the
                // earlier future is not cancelled here.
                sUploadTaskArray.put(uri, task);
                try {
                    if (sUploadThreadPool == null || sUploadThreadPool.isShutdown()) {
                        sUploadThreadPool = new ScheduledThreadPoolExecutor(MAX_TASKS_ALLOWED, sThreadFactory);
                    }

                    // The INIT status is put before the task is scheduled, so a task with no delay
                    // reports onto it; the future is stored under the lock the task's finally takes.
                    RemotePhoto status = new RemotePhoto();
                    status.uploadStatus = Status.INIT;
                    mUploadStatusMap.put(uri, status);
                    synchronized (UploadManager.class) {
                        UploadManager.sUploadTaskFutureArray.put(uri, sUploadThreadPool.schedule(task, delayInMs, TimeUnit.MILLISECONDS));
                    }
                    if (postScheduleTask != null) {
                        postScheduleTask.run();
                    }
                } catch (RejectedExecutionException r) {
                    // Only a rejected schedule lands here. The task stays in sUploadTaskArray, and
                    // the INIT status entry turns FAILED.
                    setUploadStatus(uri, Status.FAILED, null);
                }
            } else {
                // for images in the web
                RemotePhoto status = new RemotePhoto();
                status.uploadStatus = Status.SUCCEED;
                status.remoteUrl = uri.toString();
                mUploadStatusMap.put(uri, status);
                if (postScheduleTask != null) {
                    postScheduleTask.run();
                }
            }
        }
    }

    /**
     * Clears statuses only; running tasks continue, and their later setUploadStatus calls find no
     * entry and only post events.
     */
    public static void clearUploadMap() {
        mUploadStatusMap.clear();
    }

    public static boolean isScheduled(Uri uri) {
        return sUploadTaskArray.get(uri) != null;
    }


    /**
     * True once a pool thread has entered run(); false before that and again after run() ends,
     * because the task is then removed from the map.
     */
    public static boolean isUploading(Uri uri) {
        UploadTask task = UploadManager.sUploadTaskArray.get(uri);
        return task != null ? task.hasBeenStarted() : false;
    }
    
    
    /**
     * Returns an integer in the range 0-100 representing the upload progress, where 0
     * represents 0% and 100 represents 100%. 
     */
    public static int getUploadProgress(Uri uri) {
        // Also 0 for finished or unknown uris, since finished tasks leave the map.
        UploadTask task = UploadManager.sUploadTaskArray.get(uri);
        return task != null ? task.getUploadProgress() : 0;
    }

    
    /**
     * cancel(true) interrupts a running upload; once the status entry is removed, any later
     * setUploadStatus from that task finds no entry but still posts an event.
     */
    public static void stopUploading(Uri uri) {
        Future<?> future = sUploadTaskFutureArray.get(uri); 
        if (future != null) {
            future.cancel(true);
        }
        UploadManager.sUploadTaskArray.remove(uri);
        UploadManager.sUploadTaskFutureArray.remove(uri);
        mUploadStatusMap.remove(uri);
    }
    
    /**
     * shutdownNow interrupts running tasks and drops queued ones, then the wait lasts up to 2
     * seconds. If that wait throws, the status map is left untouched, but the finally still
     * empties both task maps.
     */
    public static void stopUploading() {
        try {
            if (sUploadThreadPool != null) {
                sUploadThreadPool.shutdownNow();
                sUploadThreadPool.awaitTermination(2000, TimeUnit.MILLISECONDS);
            }
            int len = UploadManager.sUploadTaskArray.size();
            for (int i = 0; i < len; ++ i) {
            }
            mUploadStatusMap.clear();
        } catch (Exception e) {
            // InterruptedException may be thrown by awaitTermination above
        } finally {
            UploadManager.sUploadTaskArray.clear();
            UploadManager.sUploadTaskFutureArray.clear();
        }
    }

    private static class LowPriorityThreadFactory implements ThreadFactory {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            // Upload threads run at minimum priority.
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    }

    /**
     * Returns true on an empty map; INIT or UPLOADING entries, or a SUCCEED entry without a URL,
     * make it false.
     */
    public static boolean isAllPhotosUploadSucceed() {
        for (RemotePhoto status : mUploadStatusMap.values()) {
            if (status.uploadStatus != Status.SUCCEED || TextUtils.isEmpty(status.remoteUrl)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only FAILED counts; uploads still pending or running do not.
     */
    public static boolean havePhotosFailedToUpload() {
        for (RemotePhoto status : mUploadStatusMap.values()) {
            if (status.uploadStatus == Status.FAILED) {
                return true;
            }
        }
        return false;
    }

    /**
     * The list follows ConcurrentHashMap iteration order, not scheduling order.
     */
    public static List<String> getUploadPhotos() {
        List<String> list = new ArrayList<String>();
        for (RemotePhoto status : mUploadStatusMap.values()) {
            if (status.uploadStatus == Status.SUCCEED && status.remoteUrl != null) {
                list.add(status.remoteUrl);
            }
        }
        return list;
    }

    /**
     * One instance per scheduled uri, run once on a pool thread.
     */
    private static class UploadTask implements Runnable {
        private boolean mStarted = false;
        private Uri mUri;

        public UploadTask(Uri uri) {
            mUri = uri;
        }

        /**
         * Any Throwable from the upload, including runtime errors, is logged and turned into
         * FAILED.
         */
        public void run() {
            mStarted = true;
            String remoteUrl;
            try {
                setUploadStatus(mUri, Status.UPLOADING, null);
                remoteUrl = UploadUtils.upload(mUri, "snacks");
                setUploadStatus(mUri, Status.SUCCEED, remoteUrl);
            } catch (Throwable t) {
                Logger.e(TAG, t);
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

        private long mByteUploaded;
        private long mByteTotal;
        /**
         * Percentage that getUploadProgress must reach before a listener callback calls
         * notifyUploadProgressUpdated.
         */
        private int mNextProgressToShow = 1;

        private UploadProgressListener mListener = new UploadProgressListener() {
            @Override
            public void newProgress(long uploadedBytes, long totalBytes) {
                mByteUploaded = uploadedBytes;
                mByteTotal = totalBytes;
                
                if (getUploadProgress() >= mNextProgressToShow) {
                    notifyUploadProgressUpdated();
                }
            }
        };
        
        public void notifyUploadProgressUpdated() {
        }
        
        public int getUploadProgress() {
            // Integer division happens before rounding, so 999 of 1000 bytes gives 99900 / 1000 =
            // 99, and 512 of 2048 gives 25. A total of 0 or less gives 0, and the result is capped
            // at 100.
            return mByteTotal <= 0 ? 0 : (int) Math.min(100, Math.round(mByteUploaded * 100L / mByteTotal));
        }
    }

    /**
     * Overwrites remoteUrl even with null, so a FAILED update drops an earlier URL. The event is
     * posted whether or not an entry exists.
     */
    public static void setUploadStatus(Uri uri, int uploadStatus, String remoteUrl) {
        RemotePhoto status = mUploadStatusMap.get(uri);
        if (status != null) {
            status.uploadStatus = uploadStatus;
            status.remoteUrl = remoteUrl;
        }
        EventBus.getDefault().post(new UploadStatusChangedEvent(uri,uploadStatus,remoteUrl));
    }

    /**
     * 用来描述上传每张照片的状态
     */
    private static class RemotePhoto {
        public String remoteUrl;
        public int uploadStatus;
    }

    /**
     * Plain int codes stored in RemotePhoto.uploadStatus and carried in UploadStatusChangedEvent.
     */
    public static class Status {
        public static final int INIT = 0;
        public static final int PENDING = 1;
        public static final int UPLOADING = 2;
        public static final int SUCCEED = 3;
        public static final int FAILED = 4;
        
    }
}
