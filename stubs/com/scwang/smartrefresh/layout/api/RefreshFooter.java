/* Stand-in for SmartRefreshLayout's RefreshFooter (com.scwang.smartrefresh, not served by Maven Central). */
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
