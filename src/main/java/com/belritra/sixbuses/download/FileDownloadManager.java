package com.belritra.sixbuses.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.MainActivity;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.business.SpeedUp;
import com.belritra.sixbuses.config.LinkConfig;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.net.CookiesManagerUtils;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.log.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download queue. Its tasks are the library rows not finished yet (DataBaseManager). A task
 * whose stream is unknown (a batch item, a sniffed link, a placeholder quality) first has its page
 * parsed by LinkMobileUtil, the reply coming back through FileDownloadService. Streams are fetched
 * over HTTP into the folder's ".temp" and moved into the folder when complete; a paused task goes
 * on with a Range request. One task runs at a time, MAX_TASKS when IS_MULTITHREADING is set (a pro
 * choice). Without speed-up (SpeedUp) a task gets at most NORMAL_SPEED bytes a second.
 * Everything but the transfers runs on the main thread, listeners included.
 */
public class FileDownloadManager implements DataBaseManager.LibraryListener {

    public static final int MAX_TASKS = 3;
    public static final long NORMAL_SPEED = 1024 * 1024;
    /** Extra of the download-finished notification: MainActivity opens the library. */
    public static final String EXTRA_TO_FINISH = "com.belritra.sixbuses.download.notificaion.To.finish";

    private static final String CHANNEL = "download_finished";
    private static final String NOTIFICATION_TAG = "download";
    private static final long PROGRESS_INTERVAL_MS = 100;
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36";

    private static FileDownloadManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final List<LibraryFileItem> mDownloads = new CopyOnWriteArrayList<>();
    /** Running tasks (parsing or transferring) by file id. */
    private final Map<Integer, Job> mRunning = new HashMap<>();
    /** Tasks waiting for a parse reply, by callback id. */
    private final Map<Integer, LibraryFileItem> mParsing = new HashMap<>();
    /** Tasks whose page needs a login, by file id: the login page. */
    private final Map<Integer, String> mLoginUrls = new HashMap<>();
    /** Bytes held and size of tasks that have transferred some, by file id; kept while paused. */
    private final Map<Integer, long[]> mProgress = new ConcurrentHashMap<>();
    /** The cause of each failed task, by file id. */
    private final Map<Integer, String> mErrors = new HashMap<>();
    /** Tasks already parsed again after their stream was refused. */
    private final Set<Integer> mReparsed = new HashSet<>();
    private final List<DownloadListener> mDownloadListeners = new CopyOnWriteArrayList<>();
    private final List<DownloadOperateListener> mOperateListeners = new CopyOnWriteArrayList<>();
    private boolean mStarted;
    private boolean mPauseAll;
    private boolean mBtnPauseAll;

    /** The queue; built from the library rows the first time (context null: the application). */
    public static synchronized FileDownloadManager getInstance(Context context) {
        Context app = context != null ? context.getApplicationContext() : LinkApplication.getApplication();
        if (sInstance != null && sInstance.mContext != app) {
            // a queue built for another application object is dropped
            releaseManager();
        }
        if (sInstance == null) {
            sInstance = new FileDownloadManager(app);
        }
        return sInstance;
    }

    /** Stops the transfers (their rows stay queued for the next start) and drops the queue. */
    public static synchronized void releaseManager() {
        if (sInstance != null) {
            sInstance.release();
            sInstance = null;
        }
    }

    private FileDownloadManager(Context context) {
        mContext = context;
        db().addLibraryListener(this);
        mDownloads.addAll(db().getDownloadingItems());
    }

    private DataBaseManager db() {
        return DataBaseManager.Instance(mContext);
    }

    /** Called by FileDownloadService once it receives parse replies: queued tasks start. */
    void start() {
        mStarted = true;
        schedule();
    }

    /** Unfinished tasks (queued, running, paused, failed), oldest first. */
    public List<LibraryFileItem> getDownloads() {
        return mDownloads;
    }

    public void addDownloadListener(DownloadListener listener) {
        if (!mDownloadListeners.contains(listener)) {
            mDownloadListeners.add(listener);
        }
    }

    public void addDownloadOperateListener(DownloadOperateListener listener) {
        if (!mOperateListeners.contains(listener)) {
            mOperateListeners.add(listener);
        }
    }

    /** Removes the listener from both lists. */
    public void removeDownloadListener(Object listener) {
        mDownloadListeners.remove(listener);
        mOperateListeners.remove(listener);
    }

    // ---- the library page's controls ----

    /** True holds the queue: no task starts until it is released again. */
    public void pauseAll(boolean pause) {
        mPauseAll = pause;
        schedule();
    }

    /** True pauses every queued or running task, false queues every paused one again. */
    public void pauseOrStartAll(boolean pause) {
        for (LibraryFileItem item : mDownloads) {
            if (pause && item.getState() == DataBaseManager.STATE_DOWNLOADING) {
                stop(item);
                setState(item, DataBaseManager.STATE_PAUSED, null);
            } else if (!pause && item.getState() == DataBaseManager.STATE_PAUSED) {
                setState(item, DataBaseManager.STATE_DOWNLOADING, null);
            }
        }
        schedule();
    }

    /** The state of the page's pause-all / resume-all button. */
    public void setBtnPauseAll(boolean pauseAll) {
        mBtnPauseAll = pauseAll;
    }

    public boolean isBtnPauseAll() {
        return mBtnPauseAll;
    }

    public void pause(LibraryFileItem item) {
        LibraryFileItem task = find(item.getId());
        if (task != null && task.getState() != DataBaseManager.STATE_PAUSED) {
            stop(task);
            setState(task, DataBaseManager.STATE_PAUSED, null);
            schedule();
        }
    }

    /** Queues a paused or failed task again; it goes on from the bytes it has. */
    public void resume(LibraryFileItem item) {
        LibraryFileItem task = find(item.getId());
        if (task != null && !mRunning.containsKey(task.getId())) {
            mReparsed.remove(task.getId());
            setState(task, DataBaseManager.STATE_DOWNLOADING, null);
            schedule();
        }
    }

    /** Stops the task and removes its row and partial file. */
    public void delete(LibraryFileItem item) {
        LibraryFileItem task = find(item.getId());
        if (task == null) {
            return;
        }
        stop(task);
        mDownloads.remove(task);
        mLoginUrls.remove(task.getId());
        mProgress.remove(task.getId());
        mErrors.remove(task.getId());
        db().removeLibraryItem(task.getId());
        tempFile(task).delete();
        for (DownloadOperateListener listener : mOperateListeners) {
            listener.onDownloadRemoved(task);
        }
        schedule();
    }

    /** Bytes held and size (-1 when unknown) of a task that has transferred some, else null. */
    public long[] getProgress(LibraryFileItem item) {
        return mProgress.get(item.getId());
    }

    /** Why the task failed, or null when it has not. */
    public String getError(LibraryFileItem item) {
        return mErrors.get(item.getId());
    }

    /** The login page of a task that failed because its site wants a login, else null. */
    public String getLoginUrl(LibraryFileItem item) {
        return mLoginUrls.get(item.getId());
    }

    /** After a login: the tasks that needed one are parsed again, with the new cookies. */
    public void startLoginItems() {
        for (LibraryFileItem item : mDownloads) {
            if (mLoginUrls.remove(item.getId()) != null) {
                resume(item);
            }
        }
    }

    // ---- new tasks ----

    /**
     * A download event's JSON (LinkConfig): a single stream, or a batch of pages to parse. The rows
     * are written at once, so the badge counts them.
     */
    void addDownloads(String json) {
        try {
            JSONObject request = new JSONObject(json);
            String type = text(request, "type");
            String quality = text(request, "quality");
            if (request.optBoolean("batch")) {
                JSONArray items = request.optJSONArray("items");
                for (int i = 0; items != null && i < items.length(); i++) {
                    add(newTask(items.getJSONObject(i), type, quality));
                }
            } else {
                LibraryFileItem item = newTask(request, type, quality);
                item.setSourceUrl(text(request, "url"));
                item.setMeta(text(request, "meta"));
                add(item);
            }
        } catch (JSONException e) {
            L.e("FileDownloadManager", "bad download request: " + e.getMessage());
        }
    }

    private LibraryFileItem newTask(JSONObject json, String type, String quality) {
        LibraryFileItem item = new LibraryFileItem("");
        item.setMediaSource(text(json, "source_url"));
        item.setFileName(text(json, "title"));
        item.setCoverUrl(text(json, "thumbnail"));
        item.setDuration(text(json, "duration"));
        item.setFormat(text(json, "ext"));
        item.setCheckedType(type);
        item.setCheckedQuality(quality);
        boolean music = LinkConfig.TYPE_MUSIC.equals(type);
        item.setDownloadedFileType(music ? DataBaseManager.MEDIA_AUDIO
                : LinkConfig.TYPE_VIDEO.equals(type) ? DataBaseManager.MEDIA_VIDEO : DataBaseManager.MEDIA_UNKNOWN);
        if (music) {
            item.setQuality(quality);
        } else {
            item.setVideoQuality(quality);
        }
        String location = text(json, "location");
        if (!location.startsWith(File.separator)) {
            location = LocalFolderUpgrade.Instance().getLocalDir();
        } else if (!location.endsWith(File.separator)) {
            location += File.separator;
        }
        item.setLocationDir(location);
        item.setState(DataBaseManager.STATE_DOWNLOADING);
        return item;
    }

    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key);
    }

    private void add(LibraryFileItem item) {
        db().addLibraryItem(item);
        queue(item);
    }

    /** A sniffed link was written to the library: it joins the queue. */
    @Override
    public void onNewLibraryItem(LibraryFileItem item) {
        if (find(item.getId()) == null) {
            queue(item);
        }
    }

    private void queue(LibraryFileItem item) {
        mDownloads.add(item);
        for (DownloadOperateListener listener : mOperateListeners) {
            listener.onDownloadAdded(item);
        }
        schedule();
    }

    // ---- running ----

    private void schedule() {
        if (!mStarted || mPauseAll) {
            return;
        }
        String multi = SharedPreferencesUtils.getKey(mContext, "IS_MULTITHREADING");
        int limit = TextUtils.isEmpty(multi) || "0".equals(multi) ? 1 : MAX_TASKS;
        for (LibraryFileItem item : mDownloads) {
            if (mRunning.size() >= limit) {
                return;
            }
            if (item.getState() == DataBaseManager.STATE_DOWNLOADING && !mRunning.containsKey(item.getId())) {
                Job job = new Job(item);
                mRunning.put(item.getId(), job);
                if (TextUtils.isEmpty(item.getSourceUrl()) || item.getDownloadedFileType() == DataBaseManager.MEDIA_UNKNOWN) {
                    parse(item);
                } else {
                    ensureFormat(item);
                    mExecutor.execute(job);
                }
            }
        }
    }

    /** A task queued with its stream but no extension: the URL's, else mp3 or mp4. */
    private static void ensureFormat(LibraryFileItem item) {
        if (TextUtils.isEmpty(item.getFormat())) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(item.getSourceUrl());
            item.setFormat(!TextUtils.isEmpty(ext) ? ext
                    : item.getDownloadedFileType() == DataBaseManager.MEDIA_AUDIO ? "mp3" : "mp4");
        }
    }

    private void parse(LibraryFileItem item) {
        String page = item.getMediaSource();
        int callbackId = LinkMobileUtil.get().parseRemoteUrl(page, CookiesManagerUtils.getCookiesByUrl(page, mContext));
        mParsing.put(callbackId, item);
    }

    /** A parse reply from LinkMobileUtil; replies to other requests are ignored. */
    void onParsed(int callbackId, String json) {
        LibraryFileItem item = mParsing.remove(callbackId);
        if (item == null || !mRunning.containsKey(item.getId())) {
            return;
        }
        try {
            JSONObject reply = new JSONObject(json);
            JSONObject code = reply.optJSONObject("code");
            String error = code == null ? "" : text(code, "error");
            String message = code == null ? "Parse failed" : text(code, "msg");
            if ("10003".equals(error)) {
                String login = text(code, "redirect_url");
                mLoginUrls.put(item.getId(), TextUtils.isEmpty(login) ? item.getMediaSource() : login);
                fail(item, message);
            } else if (!"00000".equals(error) || reply.optJSONObject("data") == null) {
                fail(item, message);
            } else if (!pickStream(item, reply.getJSONObject("data"))) {
                fail(item, "No stream of type " + item.getCheckedType());
            } else {
                db().updateLibraryItem(item);
                mExecutor.execute(mRunning.get(item.getId()));
            }
        } catch (JSONException e) {
            fail(item, e.getMessage());
        }
    }

    /**
     * Takes the stream of the task's type (music or video; unknown: video when there is one) whose
     * formatNote is the checked quality, else the nearest, the best when no quality was asked.
     */
    private boolean pickStream(LibraryFileItem item, JSONObject data) throws JSONException {
        JSONArray videos = data.optJSONArray("videos");
        String type = item.getCheckedType();
        boolean music = LinkConfig.TYPE_MUSIC.equals(type)
                || !LinkConfig.TYPE_VIDEO.equals(type) && (videos == null || videos.length() == 0);
        JSONArray streams = music ? data.optJSONArray("audios") : videos;
        if (streams == null || streams.length() == 0) {
            return false;
        }
        String quality = item.getCheckedQuality();
        int want = level(quality);
        JSONObject best = null;
        for (int i = 0; i < streams.length(); i++) {
            JSONObject stream = streams.getJSONObject(i);
            String note = text(stream, "formatNote");
            if (!TextUtils.isEmpty(quality) && note.equalsIgnoreCase(quality)) {
                best = stream;
                break;
            }
            if (best == null || (TextUtils.isEmpty(quality) ? level(note) > level(text(best, "formatNote"))
                    : Math.abs(level(note) - want) < Math.abs(level(text(best, "formatNote")) - want))) {
                best = stream;
            }
        }
        String note = text(best, "formatNote");
        item.setSourceUrl(text(best, "url"));
        item.setFormat(TextUtils.isEmpty(text(best, "ext")) ? (music ? "mp3" : "mp4") : text(best, "ext"));
        item.setDownloadedFileType(music ? DataBaseManager.MEDIA_AUDIO : DataBaseManager.MEDIA_VIDEO);
        if (music) {
            item.setQuality(note);
        } else {
            item.setVideoQuality(note);
        }
        JSONObject info = data.optJSONObject("info");
        if (info != null) {
            if (TextUtils.isEmpty(item.getFileName()) || item.getFileName().equals(item.getMediaSource())) {
                item.setFileName(text(info, "title"));
            }
            if (TextUtils.isEmpty(item.getCoverUrl())) {
                item.setCoverUrl(text(info, "thumbnail"));
            }
            if (TextUtils.isEmpty(item.getDuration())) {
                item.setDuration(text(info, "duration"));
            }
        }
        return !TextUtils.isEmpty(item.getSourceUrl());
    }

    /** "720p" 720, "320k" 320, else 0. */
    private static int level(String note) {
        String digits = note == null ? "" : note.replaceAll("\\D", "");
        return digits.isEmpty() || digits.length() > 5 ? 0 : Integer.parseInt(digits);
    }

    /** The stream was refused (401/403): its page is parsed once more for a fresh one. */
    private void refused(Job job, int status) {
        LibraryFileItem item = job.item;
        if (mRunning.get(item.getId()) != job) {
            return;
        }
        if (!TextUtils.isEmpty(item.getMediaSource()) && mReparsed.add(item.getId())) {
            tempFile(item).delete();
            parse(item);
        } else {
            fail(item, "HTTP " + status);
        }
    }

    private void progress(Job job, long done, long total) {
        if (mRunning.get(job.item.getId()) != job) {
            return;
        }
        for (DownloadListener listener : mDownloadListeners) {
            listener.onDownloadProgress(job.item, done, total);
        }
    }

    private void finished(Job job, File file) {
        LibraryFileItem item = job.item;
        if (mRunning.get(item.getId()) != job) {
            return;
        }
        mRunning.remove(item.getId());
        mDownloads.remove(item);
        mReparsed.remove(item.getId());
        mProgress.remove(item.getId());
        String name = file.getName();
        item.setFileName(name.substring(0, name.length() - item.getFormat().length() - 1));
        item.setFileSize(file.length());
        item.setTimeStamp(System.currentTimeMillis());
        item.setState(DataBaseManager.STATE_FINISHED);
        db().updateLibraryItem(item);
        for (DownloadListener listener : mDownloadListeners) {
            listener.onDownloadStateChanged(item, null);
        }
        for (DownloadOperateListener listener : mOperateListeners) {
            listener.onDownloadRemoved(item);
        }
        EventBusManager.sendEvent(new EventBase(10005));
        showFinishedNotification(item);
        schedule();
    }

    private void fail(LibraryFileItem item, String error) {
        mRunning.remove(item.getId());
        setState(item, DataBaseManager.STATE_FAILED, TextUtils.isEmpty(error) ? "Download failed" : error);
        EventBusManager.sendEvent(new EventBase(10005));
        schedule();
    }

    private void setState(LibraryFileItem item, int state, String error) {
        item.setState(state);
        if (error != null) {
            mErrors.put(item.getId(), error);
        } else {
            mErrors.remove(item.getId());
        }
        db().updateLibraryState(item.getId(), state);
        for (DownloadListener listener : mDownloadListeners) {
            listener.onDownloadStateChanged(item, error);
        }
    }

    /** Ends the task's transfer or parse; its state is the caller's to set. */
    private void stop(LibraryFileItem item) {
        Job job = mRunning.remove(item.getId());
        if (job != null) {
            job.cancel();
        }
        mParsing.values().remove(item);
    }

    private LibraryFileItem find(int fileId) {
        for (LibraryFileItem item : mDownloads) {
            if (item.getId() == fileId) {
                return item;
            }
        }
        return null;
    }

    private static File tempFile(LibraryFileItem item) {
        return new File(new File(item.getLocationDir(), ".temp"), item.getId() + ".part");
    }

    /** The task's title as a file name in its folder, numbered when taken: "Song (1).mp3". */
    private static File targetFile(LibraryFileItem item) {
        String base = item.getFileName() == null ? "" : item.getFileName().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        if (base.isEmpty()) {
            base = "download_" + item.getId();
        } else if (base.length() > 80) {
            base = base.substring(0, 80).trim();
        }
        File file = new File(item.getLocationDir(), base + "." + item.getFormat());
        for (int i = 1; file.exists(); i++) {
            file = new File(item.getLocationDir(), base + " (" + i + ")." + item.getFormat());
        }
        return file;
    }

    private void showFinishedNotification(LibraryFileItem item) {
        if (!"DOWNLOAD_NOTIFY".equals(SharedPreferencesUtils.getKey(mContext, "DOWNLOAD_NOTIFY"))) {
            return;
        }
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    mContext.getString(R.string.download_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(mContext, MainActivity.class)
                .putExtra(EXTRA_TO_FINISH, "finish")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent open = PendingIntent.getActivity(mContext, item.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_TAG, item.getId(), new NotificationCompat.Builder(mContext, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(mContext.getString(R.string.download_finished_title))
                .setContentText(item.getFileName() + "." + item.getFormat())
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }

    private void release() {
        for (Job job : mRunning.values()) {
            job.cancel();
        }
        mRunning.clear();
        mParsing.clear();
        mDownloadListeners.clear();
        mOperateListeners.clear();
        db().removeLibraryListener(this);
        mExecutor.shutdownNow();
    }

    /** One transfer of a task's stream, on a worker thread; results are posted to the main thread. */
    private class Job implements Runnable {
        final LibraryFileItem item;
        volatile boolean cancelled;
        volatile HttpURLConnection connection;

        Job(LibraryFileItem item) {
            this.item = item;
        }

        void cancel() {
            cancelled = true;
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        @Override
        public void run() {
            File temp = tempFile(item);
            HttpURLConnection c = null;
            try {
                temp.getParentFile().mkdirs();
                long have = temp.length();
                c = (HttpURLConnection) new URL(item.getSourceUrl()).openConnection();
                connection = c;
                c.setConnectTimeout(15000);
                c.setReadTimeout(30000);
                c.setRequestProperty("User-Agent", USER_AGENT);
                if (have > 0) {
                    c.setRequestProperty("Range", "bytes=" + have + "-");
                }
                final int status = c.getResponseCode();
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            refused(Job.this, status);
                        }
                    });
                    return;
                }
                if (status >= 400) {
                    throw new IOException("HTTP " + status);
                }
                if (status != HttpURLConnection.HTTP_PARTIAL) {
                    have = 0;
                }
                long length = c.getContentLengthLong();
                long total = length < 0 ? -1 : have + length;
                long done = transfer(c.getInputStream(), temp, have, total);
                if (cancelled) {
                    return;
                }
                if (total > 0 && done < total) {
                    throw new IOException("Connection closed at " + done + " of " + total + " bytes");
                }
                final File target;
                synchronized (FileDownloadManager.class) {
                    // two tasks of one title must not take the same name
                    target = targetFile(item);
                    if (!temp.renameTo(target)) {
                        throw new IOException("Cannot write " + target);
                    }
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        finished(Job.this, target);
                    }
                });
            } catch (final IOException e) {
                if (!cancelled) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mRunning.get(item.getId()) == Job.this) {
                                fail(item, e.getMessage());
                            }
                        }
                    });
                }
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        /** Appends the body to the file from have on, reporting progress; returns the bytes held. */
        private long transfer(InputStream in, File temp, long have, final long total) throws IOException {
            long done = have;
            long sent = 0;
            long start = System.currentTimeMillis();
            long last = 0;
            boolean fast = SpeedUp.getInstance().isSpeedUp();
            try (InputStream body = in; OutputStream out = new FileOutputStream(temp, have > 0)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while (!cancelled && (n = body.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    sent += n;
                    mProgress.put(item.getId(), new long[]{done, total});
                    long now = System.currentTimeMillis();
                    if (now - last >= PROGRESS_INTERVAL_MS) {
                        last = now;
                        fast = SpeedUp.getInstance().isSpeedUp();
                        final long bytes = done;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                progress(Job.this, bytes, total);
                            }
                        });
                    }
                    long wait = sent * 1000 / NORMAL_SPEED - (now - start);
                    if (!fast && wait > 0) {
                        try {
                            Thread.sleep(wait);
                        } catch (InterruptedException e) {
                            cancelled = true;
                        }
                    }
                }
            }
            return done;
        }

        private void post(Runnable runnable) {
            mHandler.post(runnable);
        }
    }

    /** Transfer progress and state changes of tasks; called on the main thread. */
    public interface DownloadListener {
        /** Bytes held so far and the size (-1 when the server does not say), about every 100 ms. */
        void onDownloadProgress(LibraryFileItem item, long downloaded, long total);

        /**
         * The task's state (item.getState(): DataBaseManager.STATE_*) changed; error is set only
         * for STATE_FAILED (the cause, for the feedback dialog).
         */
        void onDownloadStateChanged(LibraryFileItem item, String error);
    }

    /** Tasks joining and leaving the queue; called on the main thread. */
    public interface DownloadOperateListener {
        void onDownloadAdded(LibraryFileItem item);

        /** Finished (state STATE_FINISHED) or deleted. */
        void onDownloadRemoved(LibraryFileItem item);
    }
}
