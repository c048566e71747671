/*
 * getSimpleDateFormat builds a format the first time a thread asks for a pattern and hands that
 * same instance back to the thread afterwards.
 */
package com.dk.jbs.utils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class ThreadUtil {

    /** SimpleDateFormat is not thread-safe, so each thread keeps its own one per pattern. */
    private static final ThreadLocal<Map<String, SimpleDateFormat>> sDateFormats = ThreadLocal.withInitial(HashMap::new);

    private ThreadUtil() {
    }

    public static SimpleDateFormat getSimpleDateFormat(String pattern) {
        return sDateFormats.get().computeIfAbsent(pattern, SimpleDateFormat::new);
    }
}
