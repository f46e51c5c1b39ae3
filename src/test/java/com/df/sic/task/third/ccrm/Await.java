/*
 * Polls a reader every 100 ms until the predicate holds or about 15 seconds pass. It returns the
 * last value read, so callers must still assert it.
 */
package com.df.sic.task.third.ccrm;

import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * 等待队列消费者的异步结果: 反复读取 (如查库) 直到满足条件或超时, 返回最后一次读到的值
 */
public final class Await {

    private Await() {
    }

    public static <T> T until(Supplier<T> read, Predicate<T> done) throws InterruptedException {
        // The budget is fixed. A first read that already satisfies done returns without any sleep.
        long deadline = System.currentTimeMillis() + 15000;
        T value = read.get();
        while (!done.test(value) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            value = read.get();
        }
        return value;
    }
}
