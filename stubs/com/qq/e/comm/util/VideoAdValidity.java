// A stand-in for Tencent's ad SDK (GDT), which no registry serves: only what the agent calls.
package com.qq.e.comm.util;

public enum VideoAdValidity {
    VALID, SHOWED, OVERDUE, NONE_CACHE
}
