// Stand-in for the ajguan EasyRefreshLayout library (com.ajguan.library).
package com.ajguan.library;

/**
 * Whether an EasyRefreshLayout asks for more when its content is pulled up at the end.
 */
public enum LoadModel {
    /** pulling up at the end calls EasyEvent.onLoadMore */
    COMMON_MODEL,
    /** no load-more */
    NONE
}
