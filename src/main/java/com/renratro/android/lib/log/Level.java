/*
 * Five severities; LoggerFactory.isEnabled compares their declaration order, so inserting a
 * constant moves every threshold.
 */
package com.renratro.android.lib.log;

/**
 * Severity of a log entry, from the least to the most severe. The declaration order is the
 * ranking: an entry is written when its level is at or above the level set on the factory.
 */
public enum Level {
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL
}
