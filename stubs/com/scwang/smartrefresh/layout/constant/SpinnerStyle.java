/* Stand-in for SmartRefreshLayout's SpinnerStyle (com.scwang.smartrefresh, not served by Maven Central). */
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate, Scale, FixedBehind
}
