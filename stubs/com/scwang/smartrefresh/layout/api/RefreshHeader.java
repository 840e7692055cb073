/* Stand-in for SmartRefreshLayout's RefreshHeader (com.scwang.smartrefresh, not served by Maven Central). */
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
