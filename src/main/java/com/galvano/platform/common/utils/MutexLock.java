/*
 * A one-shot gate on a CountDownLatch of count 1. One thread calls lock, optionally with a timeout
 * in milliseconds, to wait until another thread calls unlock or unlockWithContent. Content set
 * before unlock is visible to the waiter because CountDownLatch orders countDown before a
 * successful await. Once unlocked, or once a timed wait has expired, later lock calls return at
 * once.
 */
package com.galvano.platform.common.utils;

import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * MultiThread - 실행 순서 제어
 */
public class MutexLock<T> {
    /**
     * A shared counter that gives each lock its own log prefix, such as "[MutexLock#0] ".
     */
    private static final AtomicInteger LOCK_ID = new AtomicInteger();

    private final String mId;
    private final CountDownLatch mLatch;

    private boolean mbLockFlag;
    private boolean mbTimeover;
    private T mContent;

    /**
     * The constructor is private, so instances come only from CreateLock, typed to carry a
     * JoypleResult.
     */
    private MutexLock() {
        mbLockFlag = true;
        mbTimeover = false;
        mId = "[MutexLock#" + LOCK_ID.getAndIncrement() + "] ";
        mLatch = new CountDownLatch(1);
    }

    public static MutexLock<JoypleResult<Object>> CreateLock() {
        return new MutexLock<>();
    }

    public void lock() {
        // A timeout of -1 means the thread waits until unlock is called.
        lock(-1);
    }

    public void lock(long timeout) {
        JoypleLogger.v(mId + "Lock In: " + timeout);

        if(!mbLockFlag) {
            JoypleLogger.w(mId + "Lock is aleardy unlocked");
            return;
        }
        
        if(mbTimeover) {
            JoypleLogger.w(mId + "Lock is timeout");
            return;
        }
        
        try {
            // Timeouts of zero or less wait without limit. A lock(3000) with no unlock returns
            // after about 3 seconds with isTimeout true.
            if (timeout > 0) {
                mbTimeover = !mLatch.await(timeout, TimeUnit.MILLISECONDS);
            } else {
                mLatch.await();
            }
        } catch (InterruptedException e) {
            JoypleLogger.e(mId + e, e);
            // An interrupted wait counts as timed out, and the thread keeps its interrupt status.
            mbTimeover = true;
            Thread.currentThread().interrupt();
        }
        
        JoypleLogger.v(mId + "Lock Out: " + timeout);
    }

    public void unlock() {
        JoypleLogger.v(mId + "Unlock In");
        // A second unlock only logs a warning; the latch has already been released.
        if(!mbLockFlag) {
            JoypleLogger.w(mId + "Lock is aleardy unlocked");
            return;
        }
        
        mbLockFlag = false;
        mLatch.countDown();
        JoypleLogger.v(mId + "Unlock Out");
    }
    
    public void unlockWithContent(T content) {
        setContent(content);
        unlock();
    }

    public boolean isLock() {
        return this.mbLockFlag;
    }
    
    public boolean isTimeout() {
        return this.mbTimeover;
    }
    
    public void setContent(T content) {
        JoypleLogger.v(mId + "setContent");
        // The first non-null content wins and later values are logged and dropped. Setting null
        // leaves the slot open, so a non-null value can still follow.
        if(this.mContent != null) {
            JoypleLogger.e(mId + "setContent already called : " + this.mContent + " : " + content);
            return;
        }
        
        this.mContent = content;
    }
    
    public T getContent() {
        return this.mContent;
    }
    
}
