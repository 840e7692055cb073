/*
 * Maps the TTS player's numeric error codes to user-facing Chinese messages. Any code outside the
 * six cases yields an empty string, which reportError still passes on.
 */
package com.baidu.translate.asr.tts;

class TtsErrorMessages {

  static String getErrorMessage(int errorCode) {
    String message = "";

    switch (errorCode) {
      case 1010:
        message = "无网络";
        break;

      case 1020:
        message = "网络连接超时";
        break;

      case 1030:
        message = "服务器端出错";
        break;

      case 1040:
        message = "不合法网络地址或本地文件不存在";
        break;

      case 1050:
        message = "音频文件不正确，不能播放";
        break;

      case 1060:
        message = "没有存储卡读写权限";
        break;
    }

    return message;
  }

}
