/*
 * Single-method interface whose implementations receive a View in onLongClick.
 */
package com.wanglu.photoviewerlibrary

import android.view.View

interface OnPhotoLongClickListener {

    fun onLongClick(view: View)
}
