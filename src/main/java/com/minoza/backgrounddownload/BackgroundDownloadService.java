/*
 * Downloads a list of files into a directory as an Android foreground service and reports progress
 * in a notification and through a static callback. A start intent supplies relative file names, a
 * base URL, a save directory and an expected byte total. startDownload resets the shared atomic
 * counters, bumps a session number and queues one task per file on a four-thread pool. Each task
 * streams its HTTP body to disk and adds to a shared byte counter; on failure it rolls those bytes
 * back, deletes the partial file and requeues itself after a delay through the main-thread
 * handler. When completed plus failed files reaches the total, one onDownloadComplete per session
 * posts the final state and stops the service two seconds later. Every callback is posted to the
 * main looper, and the session number makes work left over from an earlier start return quietly.
 */
package com.minoza.backgrounddownload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Foreground Service for background downloading of game patches.
 * Runs as foreground service with progress notification.
 *
 * Key features:
 * - Sound and vibration disabled for silent operation
 * - Progress notification based on actual downloaded bytes
 * - Rollback and retry logic on errors
 */
public class BackgroundDownloadService extends Service {

    private static final String TAG = "BGDownloadService";

    // Notification constants
    private static final String CHANNEL_ID = "background_download_channel";
    /**
     * startForeground and updateNotification both use this id, so each update replaces the
     * foreground notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 9001;

    // Extras for Intent
    public static final String EXTRA_DOWNLOAD_LIST = "download_list";
    /**
     * The base URL is joined to each file name by plain string concatenation, so any separator
     * must already be part of one of them.
     */
    public static final String EXTRA_BASE_URL = "base_url";
    public static final String EXTRA_SAVE_PATH = "save_path";
    /**
     * Read as a long defaulting to 0; with 0 the percentage shown stays at 0.
     */
    public static final String EXTRA_TOTAL_SIZE = "total_size";
    public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
    public static final String EXTRA_NOTIFICATION_MESSAGE = "notification_message";

    // Actions
    public static final String ACTION_START_DOWNLOAD = "com.minoza.backgrounddownload.START";
    public static final String ACTION_STOP_DOWNLOAD = "com.minoza.backgrounddownload.STOP";

    // Callback interface for Unity
    public interface DownloadCallback {
        /**
         * Posted at most about every 500 ms per worker; downloaded is the byte sum over all files,
         * minus bytes rolled back from failed attempts.
         */
        void onProgress(long downloaded, long total, int completedFiles, int totalFiles);
        /**
         * Sent once per file, after its body is fully written and flushed.
         */
        void onFileComplete(String fileName);
        /**
         * Sent at most once per session; success is true only when no file failed.
         */
        void onComplete(boolean success);
        /**
         * From a failed file, code carries the file name and message the exception text; a failed
         * start uses the code "StartError".
         */
        void onError(String code, String message);
    }

    /**
     * Static, so it outlives service instances; each posted delivery checks it for null at run
     * time and drops the event if it is unset.
     */
    private static DownloadCallback callback;
    /**
     * Set in onCreate and cleared in onDestroy; the static getters below return false or 0 while
     * it is null.
     */
    private static BackgroundDownloadService instance;

    public static void setCallback(DownloadCallback cb) {
        callback = cb;
    }

    public static BackgroundDownloadService getInstance() {
        return instance;
    }

    public static boolean isRunning() {
        return instance != null && instance.isDownloading.get();
    }

    public static long getDownloadedBytes() {
        return instance != null ? instance.downloadedBytes.get() : 0;
    }

    public static long getTotalBytes() {
        return instance != null ? instance.totalBytes.get() : 0;
    }

    public static int getCompletedFiles() {
        return instance != null ? instance.completedFiles.get() : 0;
    }

    public static int getTotalFilesCount() {
        return instance != null ? instance.totalFiles.get() : 0;
    }

    // Internal state
    private NotificationManager notificationManager;
    /**
     * Rebuilt by createNotification and then reused by updateNotification to change only text and
     * progress.
     */
    private NotificationCompat.Builder notificationBuilder;
    private ExecutorService executorService;
    /**
     * Bound to the main looper; it delivers callbacks, schedules retries and runs the delayed
     * self-stop.
     */
    private Handler mainHandler;

    /**
     * Workers poll this between reads and quit once it is false; it is cleared by stopDownload, by
     * a restart, or by the delayed final stop.
     */
    private AtomicBoolean isDownloading = new AtomicBoolean(false);
    /**
     * Shared by all workers; a failed attempt subtracts what it wrote, so a retried file is not
     * counted twice.
     */
    private AtomicLong downloadedBytes = new AtomicLong(0);
    private AtomicLong totalBytes = new AtomicLong(0);
    private AtomicInteger completedFiles = new AtomicInteger(0);
    private AtomicInteger totalFiles = new AtomicInteger(0);
    /**
     * Counts only files that used up every retry.
     */
    private AtomicInteger failedFiles = new AtomicInteger(0);

    // Flag to prevent duplicate onComplete calls
    private AtomicBoolean completionCalled = new AtomicBoolean(false);

    // Session ID to track which download session is active
    private AtomicInteger sessionId = new AtomicInteger(0);

    // Notification text params (from Unity)
    private String notificationTitle = "Download";
    private String notificationMessage = "Preparing...";

    /**
     * A file gets up to four attempts: retryCount runs 0, 1, 2, 3, and only a failure at 3 is
     * final because 3 < MAX_RETRY is false.
     */
    private static final int RETRY_DELAY_MS = 2000;
    private static final int MAX_RETRY = 3;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before startForeground posts the first notification on it.
        createNotificationChannel();
        Log.d(TAG, "Service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the system restarts this sticky service it passes a null intent; there is no list
        // to resume, so nothing starts.
        if (intent == null) {
            Log.e(TAG, "Intent is null");
            return START_NOT_STICKY;
        }

        String action = intent.getAction();

        if (ACTION_START_DOWNLOAD.equals(action)) {
            ArrayList<String> downloadList = intent.getStringArrayListExtra(EXTRA_DOWNLOAD_LIST);
            String baseUrl = intent.getStringExtra(EXTRA_BASE_URL);
            String savePath = intent.getStringExtra(EXTRA_SAVE_PATH);
            long totalSize = intent.getLongExtra(EXTRA_TOTAL_SIZE, 0);
            // Stored in fields before validation because createNotification reads the title from
            // the field.
            notificationTitle = intent.getStringExtra(EXTRA_NOTIFICATION_TITLE);
            notificationMessage = intent.getStringExtra(EXTRA_NOTIFICATION_MESSAGE);

            // Fallback for null/empty notification params
            if (notificationTitle == null || notificationTitle.isEmpty()) {
                notificationTitle = "Download";
            }
            if (notificationMessage == null || notificationMessage.isEmpty()) {
                notificationMessage = "Preparing...";
            }

            // The total size is not checked here; a missing list, URL or path reports StartError
            // and stops the service.
            if (downloadList == null || baseUrl == null || savePath == null) {
                Log.e(TAG, "Invalid download parameters");
                if (callback != null) {
                    mainHandler.post(() -> callback.onError("StartError", "Invalid download parameters"));
                }
                stopSelf();
            } else {
                try {
                    // Start foreground with title and message at 0% progress
                    startForeground(NOTIFICATION_ID, createNotification(notificationMessage, 0));
                    Log.d(TAG, "Starting download: " + downloadList.size() + " files");
                    startDownload(downloadList, baseUrl, savePath, totalSize);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to start foreground service: " + e.getMessage());
                    e.printStackTrace();
                    if (callback != null) {
                        mainHandler.post(() -> callback.onError("StartError", "Failed to start: " + e.getMessage()));
                    }
                    stopSelf();
                }
            }

        } else if (ACTION_STOP_DOWNLOAD.equals(action)) {
            stopDownload();
        }

        // Returned for both actions and for any unknown action.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null; // We don't use binding
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainHandler != null) {
            // Dropping pending runnables cancels scheduled retries, the delayed self-stop and
            // undelivered callbacks.
            mainHandler.removeCallbacksAndMessages(null);
        }
        stopDownload();
        // Cleared last so the static getters see the instance until shutdown is done.
        instance = null;
    }

    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Background Download",
                NotificationManager.IMPORTANCE_DEFAULT
        );
        channel.setDescription("Game patch download progress");
        // Default importance with sound and vibration off keeps the ongoing notification visible
        // but silent.
        channel.setShowBadge(false);
        // Disable sound and vibration
        channel.setSound(null, null);
        channel.enableVibration(false);
        notificationManager.createNotificationChannel(channel);
    }

    private Notification createNotification(String message, int progress) {
        // Tapping the notification opens the app's launcher activity; the fallback builds an
        // equivalent launcher intent limited to this package.
        Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (notificationIntent == null) {
            notificationIntent = new Intent(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setPackage(getPackageName());
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means each call updates the same PendingIntent
        // instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Uses the app icon when it has one, else the platform download icon.
        int smallIcon = getApplicationInfo().icon;
        if (smallIcon == 0) {
            smallIcon = android.R.drawable.stat_sys_download;
        }

        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(notificationTitle)
                .setContentText(message)
                .setSmallIcon(smallIcon)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // A value of 0 to 100 gives a determinate bar; a negative value gives an indeterminate
        // one.
        if (progress >= 0) {
            notificationBuilder.setProgress(100, progress, false);
        } else {
            notificationBuilder.setProgress(0, 0, true);
        }

        return notificationBuilder.build();
    }

    /**
     * Synchronized because up to four workers update the shared builder at once; a negative
     * progress leaves the bar as it was, unlike createNotification.
     */
    private synchronized void updateNotification(String message, int progress) {
        if (notificationBuilder != null) {
            notificationBuilder.setContentText(message);
            if (progress >= 0) {
                notificationBuilder.setProgress(100, progress, false);
            }
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * A new start while one is running interrupts the old pool, resets every counter and bumps the
     * session, so old workers stop at their next check.
     */
    private void startDownload(List<String> downloadList, String baseUrl, String savePath, long totalSize) {
        // Force reset if already downloading
        if (isDownloading.get()) {
            isDownloading.set(false);
            if (executorService != null) {
                executorService.shutdownNow();
                executorService = null;
            }
        }

        isDownloading.set(true);
        downloadedBytes.set(0);
        totalBytes.set(totalSize);
        completedFiles.set(0);
        totalFiles.set(downloadList.size());
        failedFiles.set(0);
        completionCalled.set(false);

        // Create fresh executor
        executorService = Executors.newFixedThreadPool(4);

        // Increment session ID
        int currentSession = sessionId.incrementAndGet();

        for (String fileName : downloadList) {
            executorService.execute(() -> downloadFile(baseUrl, fileName, savePath, currentSession));
        }
        // With an empty list no task runs to check completion, so it is checked here.
        if (downloadList.isEmpty()) {
            checkAllFilesComplete(currentSession);
        }
    }

    private void downloadFile(String baseUrl, String fileName, String savePath, int session) {
        // The first attempt starts at retry 0.
        downloadFileWithRetry(baseUrl, fileName, savePath, session, 0);
    }

    private void downloadFileWithRetry(String baseUrl, String fileName, String savePath, int session, int retryCount) {
        // Check if download was stopped or session changed
        if (!isDownloading.get() || session != sessionId.get()) {
            return;
        }

        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        File outputFile = null;
        // Only bytes from this attempt; the catch block subtracts them from the shared total.
        long bytesWrittenThisFile = 0; // Track bytes for rollback

        try {
            // An invalid name throws into the catch below, so it follows the same retry path and
            // ends as a failed file.
            File targetFile = resolveOutputFile(savePath, fileName);

            String urlString = baseUrl + fileName;
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            // Connect and read each wait up to 30 seconds; a stalled read throws and counts as a
            // failed attempt.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.connect();

            int responseCode = connection.getResponseCode();
            // Any status other than 200 is treated as a failed attempt and retried.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP Error: " + responseCode);
            }

            File saveDir = new File(savePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }

            outputFile = targetFile;
            File parentDir = outputFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }

            is = new BufferedInputStream(connection.getInputStream());
            // Opening without append truncates any existing file, so each attempt writes the file
            // from the start.
            fos = new FileOutputStream(outputFile);

            byte[] buffer = new byte[8192];
            int bytesRead;
            long lastUpdateTime = System.currentTimeMillis();

            while ((bytesRead = is.read(buffer)) != -1) {
                // Check if download was stopped or session changed
                if (!isDownloading.get() || session != sessionId.get()) {
                    fos.close();
                    is.close();
                    if (connection != null) connection.disconnect();
                    return;
                }

                fos.write(buffer, 0, bytesRead);
                bytesWrittenThisFile += bytesRead;

                // Update downloaded bytes - this is the ACTUAL progress
                long newDownloaded = downloadedBytes.addAndGet(bytesRead);

                // Update notification at most every 500ms
                long currentTime = System.currentTimeMillis();
                // Each worker keeps its own lastUpdateTime, so four workers can together post up
                // to about eight updates per second.
                if (currentTime - lastUpdateTime > 500) {
                    long total = totalBytes.get();
                    int progress = 0;
                    if (total > 0) {
                        // Example: 25,000,000 of 100,000,000 bytes gives 25; the product is taken
                        // in long, and a low total can push the value above 100.
                        progress = (int) (newDownloaded * 100 / totalBytes.get());
                    }
                    // File counts and overall percentage
                    String progressText = String.format("%d/%d (%d%%)",
                            completedFiles.get(), totalFiles.get(), progress);
                    updateNotification(progressText, progress);

                    notifyProgress(newDownloaded, totalBytes.get(), completedFiles.get(), totalFiles.get());
                    lastUpdateTime = currentTime;
                }
            }

            fos.flush();

            // Double-check session before marking as complete
            if (!isDownloading.get() || session != sessionId.get()) {
                return;
            }

            // The incrementAndGet inside this log call is what counts the file as complete, so
            // removing the log line would break completion tracking.
            Log.d(TAG, "File completed successfully: " + fileName + " (" + completedFiles.incrementAndGet() + "/" + totalFiles.get() + ")");
            notifyFileComplete(fileName);

            // Check if all files complete
            checkAllFilesComplete(session);

        } catch (Exception e) {
            // Only handle if still valid session
            if (session != sessionId.get()) {
                return;
            }

            // Rollback downloaded bytes on error
            if (bytesWrittenThisFile > 0) {
                downloadedBytes.addAndGet(-bytesWrittenThisFile);
                Log.d(TAG, "Rolled back " + bytesWrittenThisFile + " bytes for " + fileName);
            }

            // Delete partial file on error
            if (outputFile != null && outputFile.exists()) {
                outputFile.delete();
            }

            // Retry logic
            if (retryCount < MAX_RETRY && isDownloading.get()) {
                Log.w(TAG, "Download failed for " + fileName + ", retry " + (retryCount + 1) + "/" + MAX_RETRY + ": " + e.getMessage());
                final int nextRetry = retryCount + 1;
                // The retry waits on the main handler rather than on a pool thread, so the worker
                // is free meanwhile; the session and pool are checked again when the delay ends.
                mainHandler.postDelayed(() -> {
                    if (isDownloading.get() && session == sessionId.get()) {
                        if (executorService != null && !executorService.isShutdown()) {
                            executorService.execute(() -> downloadFileWithRetry(baseUrl, fileName, savePath, session, nextRetry));
                        }
                    }
                }, RETRY_DELAY_MS);
            } else {
                Log.e(TAG, "Download error for " + fileName + " after " + MAX_RETRY + " retries: " + e.getMessage());
                failedFiles.incrementAndGet();
                notifyError(fileName, e.getMessage());

                // Check if all files done (some failed)
                checkAllFilesComplete(session);
            }

        } finally {
            try {
                // This also runs after the early returns above, whose streams were closed already.
                if (fos != null) fos.close();
                if (is != null) is.close();
                if (connection != null) connection.disconnect();
            } catch (Exception e) {
                Log.e(TAG, "Error closing streams: " + e.getMessage());
            }
        }
    }

    /**
     * Normalizes both paths and rejects any name that leads outside the save directory or to the
     * directory itself: with base /d/p, "../x" becomes /d/x and is rejected, "a/../b" becomes
     * /d/p/b and is accepted, and "." equals the base and is rejected.
     */
    private static File resolveOutputFile(String savePath, String fileName) throws IOException {
        Path base = new File(savePath).getAbsoluteFile().toPath().normalize();
        Path target = new File(base.toFile(), fileName).toPath().normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return target.toFile();
    }

    /**
     * Check if all files are complete (downloaded or failed).
     * Only calls onComplete once per session.
     */
    private void checkAllFilesComplete(int session) {
        // Only check if session is still valid
        if (session != sessionId.get() || !isDownloading.get()) {
            return;
        }

        // The three reads are not atomic together, but completed and failed only grow, so the last
        // finishing worker still sees their sum reach total.
        int completed = completedFiles.get();
        int failed = failedFiles.get();
        int total = totalFiles.get();

        // Each file ends as exactly one completion or one failure, so the sum reaches total once
        // the last worker finishes. An empty list is checked once by startDownload itself.
        if (completed + failed >= total) {
            // Only call onComplete once
            if (completionCalled.compareAndSet(false, true)) {
                boolean success = (failed == 0);
                onDownloadComplete(success, session);
            }
        }
    }

    /**
     * Runs on the calling thread, usually a pool worker; shutdown rather than shutdownNow lets the
     * pool stop without interrupting that caller.
     */
    private void onDownloadComplete(boolean allSuccess, int session) {
        // Shutdown executor service first
        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }

        int failed = failedFiles.get();
        int completed = completedFiles.get();

        // Update final notification
        if (allSuccess) {
            updateNotification("100%", 100);
        } else {
            // Passing -1 keeps the bar where it last stood and changes only the text.
            updateNotification("Failed (" + failed + "/" + totalFiles.get() + ")", -1);
        }

        Log.d(TAG, "Download complete - Success: " + allSuccess + " (" + completed + "/" + totalFiles.get() + " files)");

        // Notify callback
        notifyComplete(allSuccess);

        // Delay before stopping service to let callback complete
        mainHandler.postDelayed(() -> {
            if (session != sessionId.get()) return; // a new session started meanwhile: it keeps the service
            isDownloading.set(false);
            stopForeground(true);
            stopSelf();
        }, 2000);
    }

    /**
     * Called by the stop action and by onDestroy; shutdownNow interrupts workers, and
     * checkAllFilesComplete ignores a stopped session, so stopping sends no onComplete.
     */
    public void stopDownload() {
        isDownloading.set(false);
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }

        // Stop foreground and remove notification
        try {
            stopForeground(true);
        } catch (Exception e) {
            Log.e(TAG, "Error stopping foreground: " + e.getMessage());
        }
        stopSelf();
    }

    /**
     * The values are captured when posted, so the callback sees the state from that moment on the
     * worker thread, not from when it runs.
     */
    private void notifyProgress(long downloaded, long total, int completed, int totalFilesCount) {
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onProgress(downloaded, total, completed, totalFilesCount);
            }
        });
    }

    private void notifyFileComplete(String fileName) {
        Log.d(TAG, "Notifying Unity - file complete: " + fileName);
        mainHandler.post(() -> {
            if (callback != null) {
                Log.d(TAG, "Calling callback.onFileComplete for: " + fileName);
                callback.onFileComplete(fileName);
            } else {
                // With no callback set, file-complete events are lost, not queued.
                Log.e(TAG, "Callback is NULL - cannot notify file complete!");
            }
        });
    }

    private void notifyComplete(boolean success) {
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onComplete(success);
            }
        });
    }

    private void notifyError(String code, String message) {
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onError(code, message);
            }
        });
    }
}
