/*
 * Holds the bundle keys and service type codes shared by registration and lookup. It also holds a
 * retry schedule in milliseconds, with helpers that step a retry counter and pick a randomized
 * delay from that schedule.
 */
package com.alibaba.ailabs.ipc.utils;

public final class Consts {//共通
    public static final String TYPE = "type";
    public static final String PACKAGE_NAME = "packageName";
    public static final String ACTION = "action";
    public static final String URI = "uri";


    public static final int TYPE_BINDER = 0;//直接通过binder使用SDK
    public static final int TYPE_CONTENT_PROVIDER = 1;
    public static final int TYPE_SERVICE = 2;
    public static final int TYPE_LOCAL_OBJECT = 3;

    /**
     * Delays in ms; getRetryTimeout reads the two entries on either side of the clamped count.
     */
    public static final long[] RETRY_TIMEOUT = {50, 500, 1200, 1500, 1700, 1500, 2000, 3000, 5000, 8000, 15000, 50000, 90000};


    /**
     * 获取下次连接的重试次数，超过一定次数，重试间隔不再增加
     */
    public static int getNextRetryCount(int currentCount) {
        // The result is count + 1 clamped to 1..length-2, which is 1..11 for this 13-entry table:
        // 0 gives 1, 10 gives 11, 11 stays 11, and -5 gives 1.
        final int max = RETRY_TIMEOUT.length;
        final int next = currentCount + 1;
        if (next < 1) {
            currentCount = 1;
        } else if (next > max - 2) {
            currentCount = max - 2;
        } else {
            currentCount = next;
        }
        return currentCount;
    }

    /**
     * 获取下次重试的间隔时间
     */
    public static long getRetryTimeout(int currentCount) {//ms
        final int max = RETRY_TIMEOUT.length;
        // Clamping to 1..length-2 keeps both neighbours, count-1 and count+1, inside the array.
        if (currentCount < 1) {
            currentCount = 1;
        } else if (currentCount > max - 2) {
            currentCount = max - 2;
        }
        long a, b;
        // The two neighbours are ordered low to high because the table does not only rise. Count 5
        // reads indices 4 and 6 (1700 and 2000), giving at least 1700 and under 2000 ms. Count 11
        // gives 15000 up to 90000 ms.
        if (RETRY_TIMEOUT[currentCount - 1] > RETRY_TIMEOUT[currentCount + 1]) {
            a = RETRY_TIMEOUT[currentCount + 1];
            b = RETRY_TIMEOUT[currentCount - 1];
        } else {
            a = RETRY_TIMEOUT[currentCount - 1];
            b = RETRY_TIMEOUT[currentCount + 1];
        }
        return (long) (Math.random() * (b - a) + a);
    }
}
