/*
 * Lists the kinds of personal data the app holds. For whichever row is tapped, it opens
 * PersonalDetailActivity with that item's name, purpose, collection scene, collected state and a
 * masked preview of the value. Every click first reads the cached user and closes the screen if
 * there is none. Phone, email and account identifiers are masked before display. The two device
 * rows are always marked collected and take their values from DeviceInfo. All wording is built
 * here from fixed Chinese literals, so display text lives in this class rather than in resources.
 */
package com.drasatro.moji.view.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.model.User;

import app.support.DeviceInfo;
import app.support.UserCache;

public class PersonalListActivity extends BaseActivity implements View.OnClickListener {

    @OnClick({R.id.item_avatar, R.id.item_nickname, R.id.item_sex, R.id.item_phone, R.id.item_email,
            R.id.item_wechat, R.id.item_qq, R.id.item_version, R.id.item_device})
    @Override
    public void onClick(View v) {
        User user = UserCache.getUser();
        if (user == null){
            finish();
            return;
        }
        if (v.getId() == R.id.text_back) {
            finish();
        } else if (v.getId() == R.id.item_avatar) {
            String collect, detail;
            String avatar;
            // An empty URL, or one containing "userphotoInit", is treated as not collected and
            // given an empty avatar so that the detail screen hides the image. Otherwise the real
            // URL is passed and the detail text is left empty.
            if (TextUtils.isEmpty(user.getAvatarUrl()) || user.getAvatarUrl().contains("userphotoInit")) {
                // The literals read "not collected" and "no content"; the else branch uses
                // "collected".
                collect = "未收集";
                detail = "无内容";
                avatar = "";
            } else {
                collect = "已收集";
                detail = "";
                avatar = user.getAvatarUrl();
            }
            showAvatarDetail(collect, detail, avatar);
        } else if (v.getId() == R.id.item_nickname) {
            String collect, detail;
            // A blank nickname, or one equal (ignoring case) to the literal compared here, counts
            // as not collected.
            if (TextUtils.isEmpty(user.getNickname()) || user.getNickname().equalsIgnoreCase("小墨")) {
                collect = "未收集";
                detail = "无内容";
            } else {
                collect = "已收集";
                detail = user.getNickname();
            }
            showDetail("昵称", "完善用户资料", "用户填写/更改个人基本资料时", collect, detail);
        } else if (v.getId() == R.id.item_sex) {
            String collect, detail;
            // Any value of 0 or below counts as unset. A value of 2 shows female and any other
            // positive value shows male, so 1 gives male and so would 3.
            if (user.getSex() <= 0) {
                collect = "未收集";
            } else {
                collect = "已收集";
            }
            if (user.getSex() > 0) {
                if (user.getSex() == 2) {
                    detail = "女";
                } else {
                    detail = "男";
                }
            } else {
                detail = "无内容";
            }
            showDetail("性别", "完善用户资料", "用户填写/更改个人基本资料时", collect, detail);
        } else if (v.getId() == R.id.item_phone) {
            String collect, detail;
            if (TextUtils.isEmpty(user.getPhone())) {
                collect = "未收集";
            } else {
                collect = "已收集";
            }
            if (TextUtils.isEmpty(user.getPhone())) {
                detail = "无内容";
            } else {
                // Keeps the first three characters and everything from index 8 on. For example,
                // 13812345678 becomes 138****5678, which hides exactly five digits of an 11-digit
                // number.
                detail = user.getPhone().substring(0, 3) + "****" + user.getPhone().substring(8);
            }
            showDetail("手机号", "账号注册/登录", "账号注册/登录时和绑定其他登录方式时", collect, detail);
        } else if (v.getId() == R.id.item_email) {
            String collect, detail;
            if (TextUtils.isEmpty(user.getEmail())) {
                collect = "未收集";
            } else {
                collect = "已收集";
            }
            if (TextUtils.isEmpty(user.getEmail())) {
                detail = "无内容";
            } else {
                String[] emails = user.getEmail().split("@");
                // A local part longer than three characters is cut to its first three, and a
                // shorter one is shown whole. The domain after the first @ is kept. For example, a
                // five-letter local part shows three letters then ****@ and the domain, while a
                // two-letter one shows both letters.
                detail = (emails[0].length() > 3 ? user.getEmail().substring(0, 3) : emails[0]) + "****@" + emails[1];
            }
            showDetail("邮箱号", "账号注册/登录", "账号注册/登录时和绑定其他登录方式时", collect, detail);
        } else if (v.getId() == R.id.item_wechat) {
            String collect, detail;
            if (TextUtils.isEmpty(user.getWxUnionId())) {
                collect = "未收集";
            } else {
                collect = "已收集";
            }
            if (TextUtils.isEmpty(user.getWxUnionId())) {
                detail = "无内容";
            } else {
                // Shows the first three and last two characters around a fixed run of 14
                // asterisks, whatever the id's length. For example, a 28-character id shows 5 of
                // its characters.
                detail = user.getWxUnionId().substring(0, 3) + "**************" + user.getWxUnionId().substring(user.getWxUnionId().length() - 2);
            }
            showDetail("微信", "账号注册/登录", "账号注册/登录时和绑定其他登录方式时", collect, detail);
        } else if (v.getId() == R.id.item_qq) {
            String collect, detail;
            if (TextUtils.isEmpty(user.getQqOpenId())) {
                collect = "未收集";
            } else {
                collect = "已收集";
            }
            if (TextUtils.isEmpty(user.getQqOpenId())) {
                detail = "无内容";
            } else {
                // Same masking as the WeChat row: three leading characters, 14 asterisks, then the
                // last two characters.
                detail = user.getQqOpenId().substring(0, 3) + "**************" + user.getQqOpenId().substring(user.getQqOpenId().length() - 2);
            }
            showDetail("QQ", "账号注册/登录", "账号注册/登录时和绑定其他登录方式时", collect, detail);
        } else if (v.getId() == R.id.item_version) {
            // Always marked collected. The value is the OS version followed by the fixed text
            // after the separator.
            showDetail("操作系统和应用程序版本", "安全保障", "用户冷启动App时或安全保障需重新采集时", "已收集", DeviceInfo.getOsVersion() + "、3.0.3");
        } else if (v.getId() == R.id.item_device) {
            showDetail("设备参数及系统信息", "安全保障", "用户向后台反馈建议、应用问题时", "已收集", DeviceInfo.getDeviceModel() + "、" + DeviceInfo.getOsVersion());
        }
    }

    /**
     * Both show methods only build a PersonalInfo and hand it to PersonalDetailActivity.start.
     * Only showAvatarDetail sets an avatar, so every other detail screen hides its image.
     */
    private void showDetail(String name, String target, String scene, String collect, String detail) {
        PersonalInfo info = new PersonalInfo();
        info.setName(name);
        info.setTarget(target);
        info.setScene(scene);
        info.setCollect(collect);
        info.setDetail(detail);
        PersonalDetailActivity.start(this, info);
    }

    private void showAvatarDetail(String collect, String detail, String avatar) {
        PersonalInfo info = new PersonalInfo();
        info.setName("头像");
        info.setTarget("完善用户资料");
        info.setScene("用户填写/更改个人基本资料时");
        info.setCollect(collect);
        info.setDetail(detail);
        info.setAvatar(avatar);
        PersonalDetailActivity.start(this, info);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_list;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, PersonalListActivity.class));
    }
}
