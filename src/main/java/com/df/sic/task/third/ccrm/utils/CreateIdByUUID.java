/*
 * Builds a random 32-character hex key by removing a UUID's four hyphens.
 */
package com.df.sic.task.third.ccrm.utils;

import java.util.UUID;

/**
 * 以 UUID 生成主键
 */
public class CreateIdByUUID {

    public static String createId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
