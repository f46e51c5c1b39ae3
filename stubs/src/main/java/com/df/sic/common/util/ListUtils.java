// Stand-in for the maker's common library (com.df.sic.common), which can't be had: only the members this service uses.
package com.df.sic.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表工具
 */
public class ListUtils {

    /** 按阈值把列表切成若干段, 每段至多 threshold 个 */
    public static <T> List<List<T>> splitListByThreshold(List<T> list, int threshold) {
        List<List<T>> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i += threshold) {
            result.add(new ArrayList<>(list.subList(i, Math.min(i + threshold, list.size()))));
        }
        return result;
    }
}
