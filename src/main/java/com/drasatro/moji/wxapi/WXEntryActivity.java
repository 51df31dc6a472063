/*
 * Activity that receives the WeChat SDK callback for a login request. initData creates the
 * presenter, registers the API, shows a progress dialog and hands the launching intent to the SDK,
 * which reports back through onResp. A successful auth response passes its code to the presenter.
 * Its result then either posts the user info on the EventBus and closes, or shows a toast and
 * closes.
 */
package com.drasatro.moji.wxapi;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.model.WXUserInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import app.util.ToastUtils;

import mvp.AuthView;
import mvp.settings.Presenter;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler,
  AuthView {

  private WXAuthPresenter authPresenter;
  private IWXAPI wxApi;
  private ProgressDialog progressDialog;

  @Override public int getLayoutId() {
    return R.layout.activity_wx_entry;
  }

  @Override public void initViews() {
    setSwipeBackEnabled(false);
  }

  /**
   * The presenter and dialog are set up before handleIntent, because onResp uses both.
   */
  @Override public void initData() {
    authPresenter = new WXAuthPresenter(this);
    // The API object is created and registered only once per activity instance.
    if (null == wxApi) {
      this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
      wxApi.registerApp("YOUR_WX_APP_ID");
    }
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage("\u6b63\u5728\u6388\u6743...");
    progressDialog.show();
    wxApi.handleIntent(getIntent(), this);
  }

  @Override public void onReq(BaseReq baseReq) {
  }

  @Override public void onResp(BaseResp baseResp) {
    // A non-zero error code dismisses the dialog and closes the activity; only success is passed
    // on.
    if (baseResp.errCode == 0) {
      if (baseResp instanceof SendAuth.Resp) {
        Bundle data = getIntent().getExtras();
        // The auth response is rebuilt from the intent extras to read its code.
        final SendAuth.Resp resp = new SendAuth.Resp(data);
        authPresenter.handleAuthCode(resp.code);
      } else {
        finish();
      }
    } else {
      progressDialog.dismiss();
      finish();
    }
  }

  @Override public void attachPresenter(Presenter presenter) {
  }

  /**
   * Does nothing once the activity is destroyed, for example when the result arrives after the
   * user has left.
   */
  @Override public void showErrorAndFinish(int strId) {
    if (isDestroyed()) {
      return;
    }
    ToastUtils.showToastResFallback(this, strId);
    finish();
  }

  @Override
  public void onUserInfoLoaded(int strResId, WXUserInfo userInfo) {
    if (null == contentView) {
      return;
    }
    progressDialog.dismiss();
    // Subscribers on the default EventBus receive the user info before the activity closes.
    EventBus.getDefault().post(userInfo);
    finish();
  }
}
