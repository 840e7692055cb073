/*
 * Wraps the app's chat and account server calls so that callers get one ResultCallback answer per
 * request. Each request method checks the network, builds a POST through
 * RequestManagerHolder.RequestBuilder and reads the reply in a RequestCallback2. Server texts or
 * status codes that mean a login, membership or character-package problem are turned into numbered
 * failure codes, and most of them also show a tip dialog. Transport failures call the same method
 * again with retryCount plus one until MAX_RETRY_COUNT is reached. Rights problems share
 * showPermissionDialog, and isChargeErrorCode lets callers recognise the codes reported for charge
 * problems.
 */
package com.galdarex.fishes.api.request;

import lib.log.core.Logger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galdarex.fishes.ActivityTracker;
import com.galdarex.fishes.R;
import com.galdarex.fishes.account.AccountManager;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.share.TtsHelper;
import com.galdarex.fishes.config.EventReporter;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.bl.bizinterface.model.ChatInfo;
import com.galdarex.fishes.LiliIlll.JsonFileUtils;
import com.fenvero.common.toast.ToastUtils;
import com.galdarex.fishes.toast.Toaster2;
import com.galdarex.fishes.ui.usercenter.ChargeActivity;


import app.prefs.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All request helpers are static. The instance exists only to satisfy Toaster2, and each of its
 * methods hands itself to ToastUtils.
 */
public class ChatRequestHelper implements Toaster2 {

  /**
   * Shared by every retrying method. A caller starting at 0 gets the first try plus up to five
   * re-sends, so six attempts in all, before onFailed is reported.
   */
  private static final int MAX_RETRY_COUNT = 5;

  /**
   * retryCount is the number of re-sends already made, and callers normally pass 0. Each request
   * gets exactly one onSuccess or onFailed, either from the reply branches, from the last failed
   * retry or from the no-network path.
   */
  public static void requestWithCharge(Context context, String body, String url,
      int retryCount, ResultCallback resultCallback) {
    // When there is no connection, no request is built and the "500" failure at the end is
    // reported at once.
    if (CommonUtils.isNetworkAvailable(context)) {
      // The account request manager is used here, while the other helpers use the general one. The
      // status code cached in ChargeCache is passed along with the body and endpoint.
      new RequestManagerHolder.RequestBuilder().setRequestManager(
          RequestManagerHolder.INSTANCE.getAccountRequest(context)).setUrl("").setBody(body)
          .setEndpoint(url).executePostWithRetry(4, ChargeCache.getInstance().getStatusCode(),
          new RequestManagerHolder.RequestCallback2() {
            @Override public void progress(float progress) {
            }

            // The reply is a plain message rather than JSON. Each known server sentence maps to a
            // failure code from 100046 to 100055, and only a message that matches none of them
            // reaches onSuccess.
            @Override public void success(String msg) {
              try {
                // Comparison is by exact text, so a message with one character changed falls
                // through to onSuccess.
                if (msg.equals("认证信息出错，请重试")) {
                  ToastUtil.showToast(context, "认证信息出错，请升级版本");
                  resultCallback.onFailed("100046", msg);
                } else if (msg.equals("身份信息失效，请重新登录")) {
                  CommonUtils.showTipDialog(context, "长时间未登录，请重新登录", "取消", "登录", new IndexCallback() {

                    @Override public void onIndex(int index) {
                      if (index == 1) {
                        if (context instanceof Activity) {
                          CommonUtils.goToLogin((Activity) context);
                        } else {
                          CommonUtils.goToLogin(ActivityTracker.getInstance().getCurrentActivity());
                        }
                      }
                    }
                  });
                  resultCallback.onFailed("100047", msg);
                } else if (msg.equals("试听额度已用尽，请登录")) {
                  // Both login prompts use the same navigation rule. A context that is an Activity
                  // starts login itself, and otherwise the activity tracked by ActivityTracker is
                  // used.
                  CommonUtils.showTipDialog(context, "试听额度已用尽，请登录", "取消", "登录", new IndexCallback() {
                    @Override public void onIndex(int index) {
                      if (index == 1) {
                        if (context instanceof Activity) {
                          CommonUtils.goToLogin((Activity) context);
                        } else {
                          CommonUtils.goToLogin(ActivityTracker.getInstance().getCurrentActivity());
                        }
                      }
                    }
                  });
                  resultCallback.onFailed("100048", msg);
                } else if (msg.equals("试听额度已用尽，请开通会员")) {

                  String StrTip;
                  int functionSelect;
                  String StrBtnName;
                  // checkAvailability picks between prompting for VIP (1) and prompting to buy a
                  // character package (2). The chosen number also decides the dialog text and
                  // button label used in the default branch.
                  if (!ChargeCache.getInstance().checkAvailability()) {
                    functionSelect = 1;
                    StrTip = "字符包已用尽,如要试听请开通VIP";
                    StrBtnName = "去开通";
                  } else if (ChargeCache.getInstance().checkAvailability()) {
                    functionSelect = 2;
                    StrTip = "字符包已用尽，请购买字符包";
                    StrBtnName = "知道了";
                  } else {
                    functionSelect = 3;
                    StrTip = "字符包已用尽,如要试听请升级到SVIP";
                    StrBtnName = "去升级";
                  }

                  // Case 1 shows its own dialog that opens ChargeActivity. Every other value goes
                  // through the shared dialog built from StrTip and StrBtnName.
                  switch (functionSelect) {
                    case 1:
                      CommonUtils.showTipDialog(context, "试听次数已用完，请开通会员", "取消", "去开通",
                          new IndexCallback() {
                            @Override public void onIndex(int index) {
                              if (index == 1) {
                                Intent intent = new Intent();
                                intent.setClass(context, ChargeActivity.class);
                                if (context instanceof Application) {
                                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                ((Context) context).startActivity(intent);
                              }
                            }
                          });
                      // In case 1, onFailed("100049") is called here and the method returns, so
                      // the call after the switch is not reached.
                      resultCallback.onFailed("100049", msg);
                      return;
                    default:
                      CommonUtils.showTipDialog(context, StrTip, "取消", StrBtnName,
                          new IndexCallback() {
                            @Override public void onIndex(int indexC) {
                              if (indexC == 1) {
                                Intent intent = new Intent();
                                // In the click handler only value 3 starts ChargeActivity, passing
                                // extra "index" 1. With value 2, tapping the button just closes
                                // the prompt.
                                switch (functionSelect) {
                                  case 3:
                                    intent.setClass(((Activity) context), ChargeActivity.class);
                                    intent.putExtra("index", 1);
                                    ((Context) context).startActivity(intent);
                                }
                              }
                            }
                          });
                      break;
                  }
                  // This call runs for every functionSelect value except 1, which has already
                  // reported the failure and returned.
                  resultCallback.onFailed("100049", msg);
                } else if (msg.equals("本月试听额度已用尽，请开通超级会员")
                    || msg.equals("本月试听字数余额不足，请开通超级会员")
                    || "本月试听额度已用尽，请开通会员".equals(msg)) {
                  // The server message itself is shown as the tip. The button opens ChargeActivity
                  // with index 1, and NEW_TASK is added when the context is the Application, since
                  // that context has no task to start it in.
                  CommonUtils.showTipDialog(context, msg, "取消", "去开通", new IndexCallback() {
                    @Override public void onIndex(int index) {
                      if (index == 1) {
                        Intent intent = new Intent();
                        intent.setClass(context, ChargeActivity.class);
                        if (context instanceof Application) {
                          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        intent.putExtra("index", 1);
                        ((Context) context).startActivity(intent);
                      }
                    }
                  });
                  resultCallback.onFailed("100050", msg);
                } else if (msg.equals("字符包已用尽，请购买字符包") || msg.equals("字符包余额不足，请购买字符包")) {
                  // Both character-package messages use the shared rights dialog, which also
                  // refreshes rights, and then report 100051.
                  showPermissionDialog(context);
                  resultCallback.onFailed("100051", msg);
                } else if (msg.equals("本月金牌字符已用尽，您可以切换至普通主播或购买字符加量包") || msg.equals(
                    "本月金牌字符余额不足，您可以切换至普通主播或购买字符加量包")) {
                  // The gold-character messages report 100055 with no dialog, leaving the choice
                  // of another voice to the caller.
                  resultCallback.onFailed("100055", msg);
                } else {
                  resultCallback.onSuccess(msg);
                }
              } catch (Exception e) {
                // Any exception thrown while a dialog is built or a callback runs becomes failure
                // "500", carrying the original reply text.
                e.printStackTrace();
                resultCallback.onFailed("500", msg);
              }
            }

            // A failure at retryCount 5 is not retried. An event is reported and the callback
            // receives the error code plus the request body for diagnosis.
            @Override public void fail(int err) {
              if (retryCount < MAX_RETRY_COUNT) {
                requestWithCharge(context, body, url, retryCount + 1, resultCallback);
              } else {
                EventReporter.reportEventWithValue(context, "httpRequestFailed",
                    "errcode = " + String.valueOf(err));
                resultCallback.onFailed("" + err, "errCode:" + String.valueOf(err) + ";" + body);
              }
            }
          });
    } else {
      resultCallback.onFailed("500", "没有网络,请联网");
    }
  }

  /**
   * Posts a chat check through the general request manager. executePostWithTimeouts gets 5 and 0
   * where the other helpers pass a single number, and it uses the same five-retry rule on failure.
   */
  public static void checkChatInfo(Context context, String checkMsg, String buyUrl, int retryCount,
      ResultCallback resultCallback) {
    if (CommonUtils.isNetworkAvailable(context)) {
      new RequestManagerHolder.RequestBuilder().setRequestManager(
          RequestManagerHolder.INSTANCE.getGeneralRequest(context)).setUrl("").setBody(checkMsg)
          .setEndpoint(buyUrl).executePostWithTimeouts(5, 0, new RequestManagerHolder.RequestCallback2() {
        @Override
        public void progress(float progress) {

        }

        @Override
        public void success(String msg) {
          try {
            // The reply is parsed into ChatInfo first. Any parsing or later error lands in the
            // catch and is reported as onFailed("").
            ChatInfo chatInfo = JsonFileUtils.fromJson(msg, ChatInfo.class);
            // The token stored in AccountManager depends on the raw text. It is set to buyUrl when
            // the reply contains "illegalTexts", and cleared to "" otherwise.
            if (msg.contains("illegalTexts")) {
              AccountManager.getInstance().setToken(buyUrl);
            } else {
              AccountManager.getInstance().setToken("");
            }

            //406为禁言的code
            if (chatInfo.code == 406) {
              // For a banned user the failure is reported before the ban dialog appears. The cast
              // to Activity means this branch needs an Activity context.
              resultCallback.onFailed("");
              AccountManager.getInstance().showBanDialog((Activity) context, AccountSession.getInstance().userId);
              return;
            }

            // A reply saying the user id does not exist prompts login and reports the prompt text
            // as the failure. Only replies passing both checks reach onSuccess with the raw text.
            if ("用户id不存在".equals(chatInfo.message)) {
              CommonUtils.showTipDialog(context, "您尚未登录，请先登录!", "取消", "登录", new IndexCallback() {
                @Override
                public void onIndex(int index) {
                  if (index == 1) {
                    CommonUtils.goToLogin((Activity) context);
                  }
                }
              });
              resultCallback.onFailed("您尚未登录，请先登录!");
              return;
            }

            resultCallback.onSuccess(msg);
          } catch (Exception e) {
            resultCallback.onFailed("");
            e.printStackTrace();
          }
        }

        @Override
        public void fail(int errcode) {
          // Unlike requestWithCharge, the final failure here is not reported as an event, and its
          // message is a fixed "data fetch failed" text.
          if (retryCount < MAX_RETRY_COUNT) {
            checkChatInfo(context, checkMsg, buyUrl, retryCount + 1, resultCallback);
          } else {
            resultCallback.onFailed("" + errcode, "数据获取失败");
          }
        }
      });
    } else {
      resultCallback.onFailed("500", "没有网络,请联网");
    }
  }

  /**
   * Covers the codes 100046 to 100051 that requestWithCharge reports. For example "100049" gives
   * true, while "100055" and the status-only "100052" to "100054" give false.
   */
  public static boolean isChargeErrorCode(String code) {
    return "100046".equals(code) || "100047".equals(code)
        || "100048".equals(code) || "100049".equals(code)
        || "100050".equals(code) || "100051".equals(code);
  }

  /**
   * Starts requestStatus with retryCount 0, so at most six attempts are made.
   */
  public static void requestStatusOnce(Context context, final String body, String url, final ResultCallback callback) {
    requestStatus(context, body, url, 0, callback);
  }

  /**
   * The body is a command id string that is also used to decide whether prompts are shown. The
   * reply is JSON whose "status" field selects the outcome.
   */
  public static void requestStatus(final Context context, final String body, String url,
      int retryCount, final ResultCallback callback) {
    if (CommonUtils.isNetworkAvailable(context)) {
      new RequestManagerHolder.RequestBuilder().setRequestManager(
          RequestManagerHolder.INSTANCE.getGeneralRequest(context)).setUrl("").setBody(body)
          .setEndpoint(url).executePost(1, new RequestManagerHolder.RequestCallback2() {
        @Override
        public void progress(float progress) {

        }

        @Override
        public void success(String msg) {
          try {
            // A reply that is not valid JSON lands in the JSONException catch and is reported as a
            // fixed retry-later message.
            JSONObject jo = new JSONObject(msg);
            Object obj = jo.opt("status");
            // A missing, empty or "0" status all count as success, and the whole reply is passed
            // on.
            if (obj == null) {
              callback.onSuccess(msg);
              return;
            }
            // The status is read as a String, so a numeric JSON value is not handled by the
            // JSONException catch.
            String status = (String) obj;
            if (TextUtils.isEmpty(status)) {
              callback.onSuccess(msg);
              return;
            }
            if ("0".equals(status)) {
              callback.onSuccess(msg);
            } else {
              boolean neeh5flag = false;
              // These command ids mark requests for which the 100027 dialog becomes a toast and
              // the 100047 and 100048 login dialogs are skipped. For example, body "1101" with
              // status "100047" reports onFailed("100047") with no prompt.
              if ("1076".equals(body)
                  || "1101".equals(body)
                  || "1102".equals(body)
                  || "1024".equals(body)
                  || "1025".equals(body)
                  || "1026".equals(body)
                  || "1027".equals(body)
                  || "1083".equals(body)
                  || "1084".equals(body)
                  ) {
                neeh5flag = true;
              }
              // Every recognised status reports the status code itself as the failure message, so
              // callers can test it with isChargeErrorCode.
              if (status.equals("100027")) {
                if (neeh5flag) {
                  ToastUtil.showToast(context, "请检查权限或升级版本");
                } else {
                  CommonUtils.showUpgradeDialog(context);
                }
                callback.onFailed(status);
              } else if (status.equals("100046")) {
                ToastUtil.showToast(context, "认证信息出错，请升级版本");
                callback.onFailed(status);
              } else if (status.equals("100047")) {
                if (!neeh5flag) {
                  CommonUtils.showTipDialog(context, "长时间未登录，请重新登录", "取消", "登录", new IndexCallback() {

                    @Override public void onIndex(int index) {
                      if (index == 1) {
                        if (context instanceof Activity) {
                          CommonUtils.goToLogin((Activity) context);
                        } else {
                          CommonUtils.goToLogin(ActivityTracker.getInstance().getCurrentActivity());
                        }
                      }
                    }
                  });
                }
                callback.onFailed(status);
              } else if (status.equals("100048")) {
                if (!neeh5flag) {
                  // Unlike the 100047 branch, this dialog is given null instead of the context.
                  // The click handler still chooses the login activity from the captured context.
                  CommonUtils.showTipDialog(null, "试听次数已用完，请登录", "取消", "登录", new IndexCallback() {
                    @Override public void onIndex(int index) {
                      if (index == 1) {
                        if (context instanceof Activity) {
                          CommonUtils.goToLogin((Activity) context);
                        } else {
                          CommonUtils.goToLogin(ActivityTracker.getInstance().getCurrentActivity());
                        }
                      }
                    }
                  });
                }
                callback.onFailed(status);
              } else if (status.equals("100049")) {
                CommonUtils.showTipDialog(context, "试听次数已用完，请开通会员", "取消", "去开通",
                    new IndexCallback() {
                      @Override public void onIndex(int index) {
                        if (index == 1) {
                          Intent intent = new Intent();
                          intent.setClass(context, ChargeActivity.class);
                          if (context instanceof Application) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                          }
                          ((Context) context).startActivity(intent);
                        }
                      }
                    });
                callback.onFailed(status);
              } else if ("100050".equals(status) || "100053".equals(status)) {
                // Both statuses share one dialog that opens ChargeActivity and differ only in the
                // tip text chosen here.
                String tip = "100050".equals(status) ? "会员时间已到期，请开通会员"
                    : "当前试听额度已用尽，请前往会员中心查看";
                CommonUtils.showTipDialog(context, tip, "取消", "去开通",
                    new IndexCallback() {
                      @Override public void onIndex(int index) {
                        if (index == 1) {
                          Intent intent = new Intent();
                          intent.setClass(context, ChargeActivity.class);
                          if (context instanceof Application) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                          }
                          ((Context) context).startActivity(intent);
                        }
                      }
                    });
                callback.onFailed(status);
              } else if ("100051".equals(status) || "100052".equals(status)) {
                showPermissionDialog(context);
                callback.onFailed(status);
              } else if ("100054".equals(status) || "100055".equals(status)) {
                // These statuses report only the code, with no dialog or toast.
                callback.onFailed(status);
              } else {
                // For any other status the server's "descinfo" text becomes the failure message. A
                // reply without that field lands in the JSONException catch.
                callback.onFailed(jo.getString("descinfo"));
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            // Parse failures report a fixed message and not a code, so callers cannot tell them
            // apart by code.
            callback.onFailed("请稍后重试");
          }
        }

        @Override
        public void fail(int errcode) {
          // Each failed attempt is logged and reported as an event before any retry, so one
          // request can produce up to six events.
          Logger.log("cmdId = " + body + ";errcode = " + errcode);
          EventReporter.reportEventWithValue(context, "httpRequest",
              "errcode = " + String.valueOf(errcode));
          // After the last retry the callback gets both the error code and the command id, in the
          // same format as requestWithCharge.
          if (retryCount < MAX_RETRY_COUNT) {
            requestStatus(context, body, url, retryCount + 1, callback);
          } else {
            callback.onFailed("" + errcode, "errCode:" + String.valueOf(errcode) + ";" + body);
          }
        }

      });
    } else {
      callback.onFailed("没有网络,请联网");
    }
  }

  /**
   * Passes retryCount 0, which forwardRequest ignores.
   */
  public static void forwardRequestOnce(Context context, final String msg, String buyUrl,
      final ResultCallback callback) {
    forwardRequest(context, msg, buyUrl, 0, callback);
  }

  /**
   * retryCount is not used; the request and all its reply handling are passed to TtsHelper.
   */
  public static void forwardRequest(Context context, String msg, String buyUrl,
      int retryCount, final ResultCallback resultCallback) {
    TtsHelper.requestShare(context, msg, buyUrl, resultCallback);
  }

  /**
   * Posts a link or code check. The callback succeeds only when the JSON reply has "code" equal to
   * "200".
   */
  public static void requestCodeCheck(Context context, String msg, String buyUrl, int retryCount,
      ResultCallback resultCallback) {
    if (CommonUtils.isNetworkAvailable(context)) {
      new RequestManagerHolder.RequestBuilder().setRequestManager(
          RequestManagerHolder.INSTANCE.getGeneralRequest(context)).setUrl("").setBody(msg)
          .setEndpoint(buyUrl).executePost(3, new RequestManagerHolder.RequestCallback2() {
        @Override
        public void progress(float progress) {
        }

        @Override
        public void success(String msg) {
          try {
            // The inner msg is the server reply and hides the request text within success. Inside
            // fail, msg still refers to the original request text that is re-sent.
            JSONObject jo = new JSONObject(msg);
            if (jo.getString("code").equals("200")) {
              resultCallback.onSuccess(msg);
            } else {
              // A reply with any other code is passed on whole as the failure message, so the
              // caller can read the server's own fields.
              resultCallback.onFailed(msg);
            }
          } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not JSON, or has no "code" field, is reported as an unsupported
            // link.
            resultCallback.onFailed("不支持当前链接");
          }
        }

        @Override
        public void fail(int errcode) {
          // The retry re-sends the original request text, because this method's msg is the outer
          // parameter.
          if (retryCount < MAX_RETRY_COUNT) {
            requestCodeCheck(context, msg, buyUrl, retryCount + 1, resultCallback);
          } else {
            EventReporter.reportEventWithValue(context, "httpRequest2",
                "errcode = " + String.valueOf(errcode));
            resultCallback.onFailed("" + errcode);
          }
        }
      });
    } else {
      // The no-network text comes from string resources here, while the other helpers use a
      // literal.
      resultCallback.onFailed(context.getString(R.string.没有网络_请联网));
    }
  }

  /**
   * Shows the rights prompt on the given Activity, or on the tracked current Activity for other
   * contexts. Nothing is shown when no activity is available.
   */
  private static void showPermissionDialog(Context context) {
    final Activity activity;

    if (context instanceof Activity) {
      activity = (Activity) context;
    } else {
      activity = ActivityTracker.getInstance().getCurrentActivity();
    }

    // A finishing or destroyed activity is skipped, because a dialog cannot be attached to it. In
    // that case the rights refresh is skipped too.
    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
      // Rights are refreshed before the prompt is shown, so the member centre opened from it can
      // show current data.
      RightsManager.getInstance(activity).refreshRights("", null);
      CommonUtils.showTipDialog(activity, "当前权益不足，请前往会员中心查看", "取消", "查看会员",
          new IndexCallback() {
            @Override
            public void onIndex(int index) {
              if (index == 1) {
                CommonUtils.openChargeActivity(activity, 0);
              }
            }
          });
    }
  }

  /**
   * Each Toaster2 method passes this instance and its arguments unchanged to the matching
   * ToastUtils method.
   */
  @Override
  public void showToast(CharSequence charSequence) {
    ToastUtils.showToast(this, charSequence);
  }

  @Override
  public void showToastRes(int i) {
    ToastUtils.showToastRes(this, i);
  }

  @Override
  public void sendDelayed(Object obj, long l) {
    ToastUtils.sendDelayed(this, obj, l);
  }

  @Override
  public void send(Object obj) {
    ToastUtils.send(this, obj);
  }
}
