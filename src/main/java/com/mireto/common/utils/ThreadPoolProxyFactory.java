package com.mireto.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The shared pool for work that must stay off the main thread (media preparing, thumbnails).
 */
public class ThreadPoolProxyFactory {
    private static ExecutorService normalThreadPoolProxy;

    public static synchronized ExecutorService getNormalThreadPoolProxy() {
        if (normalThreadPoolProxy == null) {
            // Daemon threads, so pending work never keeps the process from ending.
            normalThreadPoolProxy = Executors.newFixedThreadPool(3, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "normal-pool");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return normalThreadPoolProxy;
    }
}
