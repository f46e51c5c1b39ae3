/*
 * Returns a page as a subList view, so it is backed by the input list.
 */
package com.df.sic.task.third.ccrm.utils;

import java.util.Collections;
import java.util.List;

/**
 * 内存分页
 */
public class PageBean<T> {

    /**
     * 取第 page 页(从1开始), 每页 size 条; 超出范围返回空列表
     */
    public List<T> queryPager(int page, int size, List<T> list) {
        // The product is computed as long so it cannot overflow int; for example, page 3 and size
        // 10 over 25 items give from 20 and return indices 20 to 24.
        long from = (long) (page - 1) * size;
        if (page < 1 || size < 1 || from >= list.size()) {
            return Collections.emptyList();
        }
        return list.subList((int) from, (int) Math.min(from + size, list.size()));
    }
}
