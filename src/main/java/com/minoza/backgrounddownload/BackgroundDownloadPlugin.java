package com.minoza.backgrounddownload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity Android 플러그인 - 백그라운드 다운로드 관리
 * 
 * 다운로드가 끝난 파일마다 서버가 제공한 번들 정보를 로컬 servermetainfo에 복제한다.
 */
public class BackgroundDownloadPlugin implements BackgroundDownloadService.DownloadCallback {

    private static final String TAG = "BGDownloadPlugin";

    private static BackgroundDownloadPlugin instance;
    private Activity activity;
    /**
     * While this is null, or instance is null, sendToUnity drops messages instead of queuing them.
     */
    private static String unityGameObjectName;

    // 서버에서 받은 번들 정보 저장 (로컬 업데이트용)
    private static Map<String, JSONObject> serverBundleInfoMap = new HashMap<String, JSONObject>();
    /**
     * When this is null or empty, no local info update happens.
     */
    private static String localInfoFilePath = null;
    /**
     * A value of 0 or below means the version already stored in the local file is kept.
     */
    private static int metaVersion = 0;
    private static int metaSubVersion = 0;
    private static int metaNdtVersion = 0;
    /**
     * Guards serverBundleInfoMap, localInfoFilePath and the meta versions, and serializes every
     * rewrite of the local info file.
     */
    private static final Object fileLock = new Object();

    // Maintain a callback queue when the app is in the background
    // Use LinkedList to allow prepending when restoring on pause
    private LinkedList<UnityMessage> messageQueue = new LinkedList<>();
    /**
     * Messages go straight to Unity only while the app is in the foreground and no replay is
     * running. In every other case they are queued.
     */
    private boolean isAppInForeground = true;
    /**
     * isProcessingQueue is true while queued messages are being replayed, and clearing it also
     * cancels that replay, unless a resume sets it again before the replay worker checks it.
     * isReplayRunning is true from the start of a replay worker until it ends. These flags are
     * read and written only under lock.
     */
    private boolean isProcessingQueue = false;
    private boolean isReplayRunning = false;
    private final Object lock = new Object();

    // Store message information
    private static class UnityMessage {
        String methodName;
        String message;

        UnityMessage(String methodName, String message) {
            this.methodName = methodName;
            this.message = message;
        }
    }

    /**
     * Registers this object as the service callback, replacing any earlier registration.
     */
    private BackgroundDownloadPlugin(Activity activity) {
        this.activity = activity;
        BackgroundDownloadService.setCallback(this);
    }

    /**
     * Unity 스크립트에서 호출하여 플러그인 초기화
     */
    public static void initialize(String gameObjectName) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            Log.e(TAG, "CRITICAL: UnityPlayer.currentActivity is null");
            return;
        }

        // Instance가 이미 존재하면 재사용
        if (instance == null) {
            // isAppInForeground starts true, so on first initialization messages are sent directly
            // and no replay runs.
            instance = new BackgroundDownloadPlugin(activity);
            Log.d(TAG, "Plugin initialized");
        } else {
            // 현재 Activity와 콜백을 다시 연결
            instance.activity = activity;
            BackgroundDownloadService.setCallback(instance);

            // 백그라운드에서 쌓인 메시지를 보낸 뒤 포그라운드 상태로 전환
            instance.onAppResumed();
        }

        // This is set after replay starts. The replay worker sleeps 500ms before sending, and
        // sendToUnityDirect drops a message if the name is still null at that point.
        unityGameObjectName = gameObjectName;
    }

    /**
     * 플러그인 완전 정리 - 모든 상태 초기화
     */
    public static void cleanup() {
        if (instance != null) {
            // Clearing isProcessingQueue under the lock stops a running replay worker at its next
            // check. Messages it puts back land in this discarded queue.
            synchronized (instance.lock) {
                // 메시지 큐 비우기
                instance.messageQueue.clear();

                // 상태 초기화
                instance.isAppInForeground = false;
                instance.isProcessingQueue = false;
            }

            // 콜백 제거
            BackgroundDownloadService.setCallback(null);

            // Instance 초기화
            instance = null;
            unityGameObjectName = null;
        }

        // 모든 static 변수 초기화
        synchronized (fileLock) {
            // Resetting under fileLock lets an update already in progress finish with the old
            // values. Updates after this point skip because the path is null.
            serverBundleInfoMap.clear();
            localInfoFilePath = null;
            metaVersion = 0;
            metaSubVersion = 0;
            metaNdtVersion = 0;
        }

        Log.d(TAG, "Plugin cleaned up");
    }

    // Called when the app enters the foreground
    private void onAppResumed() {

        Queue<UnityMessage> tempQueue = new LinkedList<>();
        // The count is used only in log lines.
        final int[] queueSize = new int[1]; // Wrap in an array to use inside inner class

        synchronized (lock) {
            // A replay worker that has not ended yet carries on instead of a second one: it sends
            // its own messages first and those queued since after them.
            if (isReplayRunning) {
                isProcessingQueue = true;
                return;
            }
            queueSize[0] = messageQueue.size();
            isReplayRunning = queueSize[0] > 0;
            // Set before the snapshot is taken so that sendToUnity queues any new message behind
            // the snapshot instead of sending it ahead of older ones.
            isProcessingQueue = true;

            Log.d(TAG, "======================================");
            Log.d(TAG, "App RESUMED - processing queued messages: " + queueSize[0]);
            Log.d(TAG, "======================================");

            // Copy messages to temporary queue first
            while (!messageQueue.isEmpty()) {
                tempQueue.offer(messageQueue.poll());
            }
        }

        // Exit early if no messages were received
        if (queueSize[0] == 0) {
            // With nothing to replay, the foreground state is entered immediately without starting
            // a worker.
            synchronized (lock) {
                isAppInForeground = true;
                isProcessingQueue = false;
            }
            Log.d(TAG, "No queued messages to process");
            return;
        }

        // Run in background thread to allow Unity to resume first
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Wait 500ms more to ensure Unity is fully resumed
                    Thread.sleep(500);

                    Log.d(TAG, "Starting to send queued messages after Unity resume delay");

                    int sentCount = 0;
                    while (!tempQueue.isEmpty()) {
                        // Checked before every message. onAppPaused and cleanup clear
                        // isProcessingQueue, which stops this worker.
                        synchronized (lock) {
                            if (!isProcessingQueue) {
                                Log.d(TAG, "Paused during queue processing - restoring remaining messages");
                                // Unsent messages go back at the head, ahead of messages queued
                                // after the pause, so the next resume sends them in their original
                                // order.
                                messageQueue.addAll(0, tempQueue);
                                isReplayRunning = false;
                                return;
                            }
                        }

                        UnityMessage msg = tempQueue.poll();
                        if (msg != null) {
                            sentCount++;
                            Log.d(TAG, String.format("Processing queued message [%d/%d]: %s",
                                    sentCount, queueSize[0], msg.methodName));
                            // Sent outside the lock so that UnitySendMessage never runs while the
                            // lock is held.
                            sendToUnityDirect(msg.methodName, msg.message);

                            // Add small delay between messages for Unity Main Thread
                            Thread.sleep(5);
                        }
                    }

                    Log.d(TAG, "======================================");
                    Log.d(TAG, String.format("Finished processing %d queued messages", sentCount));
                    Log.d(TAG, "======================================");

                    // The lock is held while the leftover queue is drained. A concurrent
                    // sendToUnity blocks until then and afterwards sends directly, so delivery
                    // order is kept.
                    synchronized (lock) {
                        // A pause after the last snapshot message leaves isAppInForeground false
                        // and anything still in messageQueue in place, so the next resume delivers
                        // it.
                        if (!isProcessingQueue) {
                            Log.d(TAG, "Paused during finish - keeping background state");
                            isReplayRunning = false;
                            return;
                        }
                        isAppInForeground = true;
                        isProcessingQueue = false;
                        isReplayRunning = false;

                        // Process messages received during resume at the end
                        int newMessages = messageQueue.size();
                        if (newMessages > 0) {
                            Log.d(TAG, String.format("Processing %d messages queued during resume", newMessages));
                            while (!messageQueue.isEmpty()) {
                                UnityMessage msg = messageQueue.poll();
                                if (msg != null) {
                                    sendToUnityDirect(msg.methodName, msg.message);
                                }
                            }
                        }
                    }

                    Log.d(TAG, "App now fully in FOREGROUND - all queued messages sent");

                } catch (InterruptedException e) {
                    Log.e(TAG, "Message processing interrupted: " + e.getMessage());
                    // On interrupt the unsent messages are put back and queue processing is marked
                    // finished. isAppInForeground is left unchanged, so if it is false, later
                    // messages keep queuing until the next resume.
                    synchronized (lock) {
                        if (!tempQueue.isEmpty()) {
                            Log.d(TAG, "Restoring " + tempQueue.size() + " messages after interrupt");
                            messageQueue.addAll(0, tempQueue);
                        }
                        isProcessingQueue = false;
                        isReplayRunning = false;
                    }
                }
            }
        }).start();
    }

    // Called when the app enters the background (called externally)
    public static void onAppPaused() {
        if (instance != null) {
            synchronized (instance.lock) {
                instance.isAppInForeground = false;
                // This also cancels a replay worker that is mid-queue.
                instance.isProcessingQueue = false;  // 큐 처리 중단
                Log.d(TAG, "======================================");
                Log.d(TAG, "App PAUSED - will queue messages from now");
                Log.d(TAG, "======================================");
            }
        } else {
            Log.w(TAG, "onAppPaused called but instance is null");
        }
    }

    /**
     * 백그라운드 다운로드 시작 - 서버 번들 정보 없이
     * 
     * @param fileListJson    다운로드할 파일 목록 (JSON 배열)
     * @param baseUrl         CDN 기본 URL
     * @param savePath        저장 경로
     * @param totalSize       전체 파일 크기 (바이트)
     * @param notificationTitle     알림 제목
     * @param notificationMessage   알림 메시지
     */
    public static void startDownload(String fileListJson, String baseUrl, String savePath,
                                     long totalSize, String notificationTitle, String notificationMessage) {
        // 오버로드: serverBundleInfoJson 없이 호출하는 경우
        startDownloadWithServerInfo(fileListJson, baseUrl, savePath, totalSize,
                notificationTitle, notificationMessage, null, null, 0, 0, 0);
    }

    /**
     * 백그라운드 다운로드 시작 - 서버 번들 정보 포함
     * 
     * @param fileListJson       다운로드할 파일 목록 (JSON 배열)
     * @param baseUrl            CDN 기본 URL
     * @param savePath           저장 경로
     * @param totalSize          전체 파일 크기 (바이트)
     * @param notificationTitle  알림 제목
     * @param notificationMessage 알림 메시지
     * @param serverBundleInfoJson 서버에서 받은 번들 정보 (JSON 배열)
     * @param localInfoPath      로컬 servermetainfo.json 경로
     * @param metaVer            메타 버전
     * @param metaSubVer         메타 서브 버전
     * @param metaNdtVer         메타 NDT 버전
     */
    public static void startDownloadWithServerInfo(String fileListJson, String baseUrl, String savePath,
                                                   long totalSize, String notificationTitle, String notificationMessage,
                                                   String serverBundleInfoJson, String localInfoPath,
                                                   int metaVer, int metaSubVer, int metaNdtVer) {
        // sendToUnity also returns early when instance is null, so this error is only logged and
        // never reaches Unity.
        if (instance == null) {
            Log.e(TAG, "Plugin not initialized");
            sendToUnity("OnBackgroundDownloadError", "StartError:Plugin not initialized");
            return;
        }

        try {
            // Invalid JSON yields an empty or partial list, and an empty list is reported as a
            // start error.
            ArrayList<String> fileList = parseJsonArray(fileListJson);

            if (fileList.isEmpty()) {
                Log.e(TAG, "Empty file list");
                sendToUnity("OnBackgroundDownloadError", "StartError:Empty file list");
                return;
            }

            // 서버 번들 정보 저장
            synchronized (fileLock) {
                // The map is cleared on every start, even when no new info is given, so
                // completions in this run use only this call's info.
                serverBundleInfoMap.clear();
                localInfoFilePath = localInfoPath;
                metaVersion = metaVer;
                metaSubVersion = metaSubVer;
                metaNdtVersion = metaNdtVer;

                // With no server info the map stays empty, and each completed file logs a warning
                // and skips the local update.
                if (serverBundleInfoJson != null && !serverBundleInfoJson.isEmpty()) {
                    try {
                        JSONArray bundleInfoArray = new JSONArray(serverBundleInfoJson);
                        for (int i = 0; i < bundleInfoArray.length(); i++) {
                            JSONObject info = bundleInfoArray.getJSONObject(i);
                            String fileName = info.getString("FileName");
                            // For a duplicate FileName the later entry wins. If parsing fails
                            // partway, the entries read before the failure remain.
                            serverBundleInfoMap.put(fileName, info);
                        }
                        Log.d(TAG, "Loaded server bundle info for " + serverBundleInfoMap.size() + " files");
                        Log.d(TAG, "Local info file path: " + localInfoFilePath);
                        Log.d(TAG, "Meta info - version: " + metaVer + ", subVersion: " + metaSubVer + 
                              ", ndtVersion: " + metaNdtVer);
                    } catch (JSONException e) {
                        Log.e(TAG, "Failed to parse server bundle info: " + e.getMessage());
                    }
                }
            }

            Log.d(TAG, "Starting download: " + fileList.size() + " files");

            Context context = instance.activity;
            Intent serviceIntent = new Intent(context, BackgroundDownloadService.class);
            serviceIntent.setAction(BackgroundDownloadService.ACTION_START_DOWNLOAD);
            serviceIntent.putStringArrayListExtra(BackgroundDownloadService.EXTRA_DOWNLOAD_LIST, fileList);
            serviceIntent.putExtra(BackgroundDownloadService.EXTRA_BASE_URL, baseUrl);
            serviceIntent.putExtra(BackgroundDownloadService.EXTRA_SAVE_PATH, savePath);
            serviceIntent.putExtra(BackgroundDownloadService.EXTRA_TOTAL_SIZE, totalSize);
            serviceIntent.putExtra(BackgroundDownloadService.EXTRA_NOTIFICATION_TITLE, notificationTitle);
            serviceIntent.putExtra(BackgroundDownloadService.EXTRA_NOTIFICATION_MESSAGE, notificationMessage);

            context.startForegroundService(serviceIntent);

        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException: " + e.getMessage());
            Log.e(TAG, "This may be caused by background execution limits on Android 12+");
            sendToUnity("OnBackgroundDownloadError", "StartError:Cannot start service from background");
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException: " + e.getMessage());
            Log.e(TAG, "Permission issue - check FOREGROUND_SERVICE permission");
            sendToUnity("OnBackgroundDownloadError", "StartError:Permission denied");
        } catch (Exception e) {
            Log.e(TAG, "Error starting download: " + e.getMessage());
            sendToUnity("OnBackgroundDownloadError", "StartError:" + e.getMessage());
        }
    }

    /**
     * 다운로드 중지
     */
    public static void stopDownload() {
        if (instance == null)
            return;

        try {
            Context context = instance.activity;
            Intent serviceIntent = new Intent(context, BackgroundDownloadService.class);
            serviceIntent.setAction(BackgroundDownloadService.ACTION_STOP_DOWNLOAD);
            // Asks the running service to stop. A failure is only logged and nothing is sent to
            // Unity.
            context.startService(serviceIntent);
        } catch (Exception e) {
            Log.e(TAG, "Error stopping download: " + e.getMessage());
        }
    }

    public static boolean isDownloading() {
        return BackgroundDownloadService.isRunning();
    }

    public static long getDownloadedBytes() {
        BackgroundDownloadService service = BackgroundDownloadService.getInstance();
        // Returns 0 when no service instance exists, whatever the static counter holds.
        return service != null ? BackgroundDownloadService.getDownloadedBytes() : 0;
    }

    public static long getTotalBytes() {
        BackgroundDownloadService service = BackgroundDownloadService.getInstance();
        return service != null ? BackgroundDownloadService.getTotalBytes() : 0;
    }

    // ========== Internal Helper Methods ==========

    private static ArrayList<String> parseJsonArray(String json) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // If a JSON error occurs, the entries parsed before it are still returned.
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                list.add(arr.getString(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON parse error: " + e.getMessage());
        }
        return list;
    }

    private static void sendToUnity(String methodName, String message) {
        // Read once, as cleanup on another thread may null instance meanwhile.
        BackgroundDownloadPlugin plugin = instance;
        if (plugin == null) {
            Log.w(TAG, "sendToUnity: instance is null for method: " + methodName);
            return;
        }

        if (unityGameObjectName == null) {
            Log.w(TAG, "sendToUnity: unityGameObjectName is null for method: " + methodName);
            return;
        }

        boolean shouldSendDirectly = false;

        synchronized (plugin.lock) {
            // Only send directly when in foreground and not processing the queue
            if (plugin.isAppInForeground && !plugin.isProcessingQueue) {
                // Send directly in foreground
                shouldSendDirectly = true;
                Log.d(TAG, String.format("App in FOREGROUND - sending directly: %s", methodName));
            } else {
                // Queue for background or during queue processing
                plugin.messageQueue.offer(new UnityMessage(methodName, message));
                int queueSize = plugin.messageQueue.size();
                String reason = !plugin.isAppInForeground ? "BACKGROUND" : "PROCESSING_QUEUE";
                // The logged message is cut to 50 characters, e.g. a 120-character message is
                // logged as its first 50 plus "...".
                Log.d(TAG, String.format("App in %s - queued message: %s (queue size: %d, message: %s)",
                        reason, methodName, queueSize,
                        message.length() > 50 ? message.substring(0, 50) + "..." : message));
            }
        }

        // Send directly outside of synchronized block
        if (shouldSendDirectly) {
            sendToUnityDirect(methodName, message);
        }
    }

    private static void sendToUnityDirect(String methodName, String message) {
        if (unityGameObjectName != null) {
            Log.d(TAG, "Sending to Unity: " + methodName);
            UnityPlayer.UnitySendMessage(unityGameObjectName, methodName, message);
        }
    }

    // ========== DownloadCallback Implementation ==========

    @Override
    public void onProgress(long downloadedBytes, long totalBytes, int fileIndex, int totalFiles) {
        // Format is downloaded|total|fileIndex|totalFiles, e.g. "1048576|5242880|3|10".
        sendToUnity("OnBackgroundDownloadProgress",
                downloadedBytes + "|" + totalBytes + "|" + fileIndex + "|" + totalFiles);
    }

    @Override
    public void onFileComplete(String fileName) {
        // 로컬 servermetainfo 업데이트
        updateLocalBundleInfo(fileName);
        // The local metainfo is rewritten before this message is sent or queued, so the file is
        // already listed when Unity receives the notification.
        sendToUnity("OnBackgroundDownloadFileComplete", fileName);
    }

    @Override
    public void onComplete(boolean success) {
        // Sent as the string "true" or "false".
        sendToUnity("OnBackgroundDownloadComplete", success ? "true" : "false");
    }

    @Override
    public void onError(String fileName, String error) {
        // Format is fileName:error.
        sendToUnity("OnBackgroundDownloadError", fileName + ":" + error);
    }

    /**
     * 로컬 servermetainfo.json 업데이트
     * 서버에서 받은 번들 정보를 그대로 복제
     */
    private static void updateLocalBundleInfo(String bundleFileName) {
        // The whole read-modify-write runs under fileLock so that two files completing together
        // cannot overwrite each other's entries.
        synchronized (fileLock) {
            if (localInfoFilePath == null || localInfoFilePath.isEmpty()) {
                Log.w(TAG, "Local info file path not set, skipping local update");
                return;
            }

            // 서버 번들 정보에서 해당 파일 찾기
            JSONObject serverBundleInfo = serverBundleInfoMap.get(bundleFileName);
            if (serverBundleInfo == null) {
                Log.w(TAG, "Server info not found for: " + bundleFileName);
                return;
            }

            try {
                File localFile = new File(localInfoFilePath);
                JSONObject local;
                JSONArray bundleinfos;
                int existingVersion = 0;
                int existingSubVersion = 0;
                int existingNdtVersion = 0;

                // 기존 로컬 파일 읽기
                if (localFile.exists()) {
                    // Lines are joined without a separator. In valid JSON raw newlines occur only
                    // between tokens, so the joined text parses the same.
                    StringBuilder sb = new StringBuilder();
                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(new FileInputStream(localFile), StandardCharsets.UTF_8))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                    }
                    // An empty existing file is treated like a missing one, and all existing
                    // versions count as 0.
                    if (sb.length() > 0) {
                        local = new JSONObject(sb.toString());
                        // If bundleinfos is missing it starts empty. Text that is not a JSON
                        // object throws, and the catch below leaves the file untouched.
                        bundleinfos = local.optJSONArray("bundleinfos");
                        if (bundleinfos == null) {
                            bundleinfos = new JSONArray();
                        }
                        // 기존 버전 정보 추출
                        existingVersion = local.optInt("version", 0);
                        existingSubVersion = local.optInt("subVersion", 0);
                        existingNdtVersion = local.optInt("ndtVersion", 0);
                    } else {
                        local = new JSONObject();
                        bundleinfos = new JSONArray();
                    }
                } else {
                    local = new JSONObject();
                    bundleinfos = new JSONArray();
                    // 디렉토리 생성 보장
                    File parentDir = localFile.getParentFile();
                    // The parent directory is created so the temp file can be written beside the
                    // target.
                    if (parentDir != null && !parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                }

                // 기존 항목 찾기 또는 새 항목 추가
                int existingIndex = -1;
                // Entries are matched by FileName, and only the first match is replaced.
                for (int i = 0; i < bundleinfos.length(); i++) {
                    JSONObject item = bundleinfos.getJSONObject(i);
                    if (bundleFileName.equals(item.optString("FileName"))) {
                        existingIndex = i;
                        break;
                    }
                }

                // 서버 번들 정보 복제 (또는 업데이트)
                JSONObject newEntry = new JSONObject();
                
                // 서버에서 받은 정보 그대로 복제
                newEntry.put("FileName", serverBundleInfo.optString("FileName"));
                // Only this fixed set of fields is copied. A missing string becomes "" and a
                // missing number becomes 0.
                newEntry.put("MD5", serverBundleInfo.optString("MD5"));
                newEntry.put("Hash", serverBundleInfo.optString("Hash"));
                newEntry.put("Crc", serverBundleInfo.optLong("Crc", 0));
                
                // 선택적 필드들 (서버에서 제공 시)
                newEntry.put("InternalBundleName", serverBundleInfo.optString("InternalBundleName"));
                newEntry.put("FileSize", serverBundleInfo.optLong("FileSize", 0));
                newEntry.put("deviceType", serverBundleInfo.optInt("deviceType", 0));

                // 기존 항목이 있으면 교체, 없으면 추가
                if (existingIndex >= 0) {
                    // Replacing in place keeps the entry's position in the array.
                    bundleinfos.put(existingIndex, newEntry);
                } else {
                    bundleinfos.put(newEntry);
                }

                // 로컬 정보 갱신 - 메타 정보 업데이트
                local.put("bundleinfos", bundleinfos);
                // 서버에서 받은 메타 정보가 있으면 사용, 없으면 기존 값 유지
                local.put("version", metaVersion > 0 ? metaVersion : existingVersion);
                // For example, with metaVersion 0 and a stored version of 12, 12 is kept. With
                // metaVersion 13, 13 is written.
                local.put("subVersion", metaSubVersion > 0 ? metaSubVersion : existingSubVersion);
                local.put("ndtVersion", metaNdtVersion > 0 ? metaNdtVersion : existingNdtVersion);
                // fileCount is the array length after the insert or replacement.
                local.put("fileCount", bundleinfos.length());
                
                // totalFileSize 재계산 (각 항목의 FileSize 합계)
                long totalSize = 0;
                // For example, entries with FileSize 100, 250 and none sum to 350.
                for (int i = 0; i < bundleinfos.length(); i++) {
                    JSONObject item = bundleinfos.getJSONObject(i);
                    totalSize += item.optLong("FileSize", 0);
                }
                local.put("totalFileSize", totalSize);

                // 임시 파일에 먼저 쓰기 후 원본과 교체
                File tempFile = new File(localInfoFilePath + ".tmp");
                // The temp file sits next to the target so the rename stays within one directory.
                try (BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(tempFile), StandardCharsets.UTF_8))) {
                    writer.write(local.toString());
                    writer.flush();
                }

                // 임시 파일이 성공적으로 작성되었으면 원본과 교체
                if (tempFile.exists() && tempFile.length() > 0) {
                    // 기존 파일 삭제 (있으면)
                    if (localFile.exists()) {
                        // The original is deleted first because File.renameTo can fail when the
                        // target already exists.
                        localFile.delete();
                    }
                    // 임시 파일을 원본으로 이름 변경
                    if (!tempFile.renameTo(localFile)) {
                        // renameTo 실패시 복사 후 삭제
                        copyFile(tempFile, localFile);
                        // If the rename fails, the temp content is copied over the target and the
                        // temp file is then removed.
                        tempFile.delete();
                    }
                } else {
                    // If the temp file is missing or empty, the original file is left unchanged.
                    Log.e(TAG, "Temp file write failed for: " + bundleFileName);
                }

                Log.d(TAG, "Local bundle info updated for: " + bundleFileName + 
                      " (version:" + metaVersion + ", subVersion:" + metaSubVersion + 
                      ", ndtVersion:" + metaNdtVersion + ", fileCount:" + bundleinfos.length() + ")");

            } catch (Exception e) {
                // Errors are only logged, and the file-complete message is still sent to Unity.
                Log.e(TAG, "Failed to update local bundle info for " + bundleFileName + ": " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 파일 복사 유틸리티 메서드
     */
    private static void copyFile(File source, File dest) throws IOException {
        // The destination is overwritten. The loop ends when read returns -1 at end of file.
        try (FileInputStream in = new FileInputStream(source);
                FileOutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
        }
    }
}
