package com.galdarex.fishes.ui.usercenter;

import androidx.core.content.FileProvider;

/**
 * 应用文件URI读取器
 */
public class UpdateFileProvider extends FileProvider {
}
