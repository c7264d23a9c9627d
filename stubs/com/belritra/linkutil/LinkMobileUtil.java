/*
 * Replacement for the private module com.belritra.linkutil (not served by any registry): resolves
 * the media of a page or the entries of a list page over HTTP (RemotePage) on worker threads and
 * answers on the main thread through the registered listeners.
 */
package com.belritra.linkutil;

import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.linkutil.callback.OnSearchListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class LinkMobileUtil {

    private static final LinkMobileUtil INSTANCE = new LinkMobileUtil();

    private final AtomicInteger callbackIds = new AtomicInteger();
    private final List<OnParseRemoteUrlListener> parseListeners = new CopyOnWriteArrayList<>();
    private final List<OnSearchListener> searchListeners = new CopyOnWriteArrayList<>();
    private ExecutorService workers;

    public static LinkMobileUtil get() {
        return INSTANCE;
    }

    /** Starts the worker threads. */
    public void initTimer() {
        workers();
    }

    /** Stops the worker threads; requests still running are interrupted and never answered. */
    public synchronized void terminationAll() {
        if (workers != null) {
            workers.shutdownNow();
            workers = null;
        }
    }

    /** The argument is the parser runtime's paths joined with '"'; there is no runtime to update. */
    public void checkYoutubedlUpdate(String paths) {
    }

    public boolean isSearchlistUrl(String url) {
        return RemotePage.isListUrl(url);
    }

    public void setParseListener(OnParseRemoteUrlListener listener) {
        if (!parseListeners.contains(listener)) {
            parseListeners.add(listener);
        }
    }

    public void removeParseListener(OnParseRemoteUrlListener listener) {
        parseListeners.remove(listener);
    }

    public void setSearchListener(OnSearchListener listener) {
        if (!searchListeners.contains(listener)) {
            searchListeners.add(listener);
        }
    }

    public void removeSearchListener(OnSearchListener listener) {
        searchListeners.remove(listener);
    }

    /** Fetches the page with the cookies and reports its media; returns the callback id. */
    public int parseRemoteUrl(final String url, final String cookies) {
        final int id = callbackIds.incrementAndGet();
        workers().execute(new Runnable() {
            @Override
            public void run() {
                final RemotePage.Reply reply = RemotePage.parse(url, cookies);
                new PostHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnParseRemoteUrlListener listener : parseListeners) {
                            listener.onParseRemoteResponse(id, reply.code, reply.json);
                        }
                    }
                });
            }
        });
        return id;
    }

    /** Fetches a list page with the cookies and reports the entries it links; returns the callback id. */
    public int search(final String url, final String cookies) {
        final int id = callbackIds.incrementAndGet();
        workers().execute(new Runnable() {
            @Override
            public void run() {
                final RemotePage.Reply reply = RemotePage.search(url, cookies);
                new PostHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnSearchListener listener : searchListeners) {
                            listener.onSearchResponse(id, reply.code, reply.json);
                        }
                    }
                });
            }
        });
        return id;
    }

    private synchronized ExecutorService workers() {
        if (workers == null) {
            workers = Executors.newFixedThreadPool(3);
        }
        return workers;
    }
}
