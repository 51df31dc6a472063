/*
 * Connects a UserInfoActivity to its layout. The constructor looks up ten display views by
 * resource id and stores them in the activity's fields. It then finds eleven tappable rows and
 * buttons and routes each one's clicks to the activity's single onClick(View). Every clickable
 * view is kept in its own clickView field so that unbind() can detach the listeners later.
 * unbind() clears the activity fields and the listeners, and it can succeed only once per binding
 * because a second call throws.
 */
package com.drasatro.moji.view.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserInfoActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind(); unbind() uses a null value here to detect a repeat
     * call.
     */
    private UserInfoActivity target;

    /**
     * Each clickViewN keeps the view that got a listener in the constructor. unbind() needs these
     * references because this binding stores none of these views in the activity.
     */
    private View clickView1;

    private View clickView2;

    private View clickView3;

    private View clickView4;

    private View clickView5;

    private View clickView6;

    private View clickView7;

    private View clickView8;

    private View clickView9;

    private View clickView10;

    private View clickView11;

    /**
     * source is the root view searched for every id. An id that is not found, or a view of the
     * wrong type, makes the Butterknife lookup throw, so the layout must contain every listed id.
     */
    public UserInfoActivity_ViewBinding(UserInfoActivity target, View source) {
        this.target = target;

        target.mTextNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTextNickname'", TextView.class);
        target.mTextGender = Utils.findRequiredViewAsType(source, R.id.tv_gender, "field 'mTextGender'", TextView.class);
        target.mTextEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'mTextEmail'", TextView.class);
        target.mTextPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'mTextPhone'", TextView.class);
        target.mTextWx = Utils.findRequiredViewAsType(source, R.id.tv_wx, "field 'mTextWx'", TextView.class);
        target.mTextQQ = Utils.findRequiredViewAsType(source, R.id.tv_qq, "field 'mTextQQ'", TextView.class);
        target.mTextVipTime = Utils.findRequiredViewAsType(source, R.id.tv_vip_time, "field 'mTextVipTime'", TextView.class);
        target.mImageArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'mImageArrow'", ImageView.class);
        target.mTextVIPTip = Utils.findRequiredViewAsType(source, R.id.tv_vip_tip, "field 'mTextVIPTip'", TextView.class);
        // The avatar must be a CircleImageView, not just any ImageView, or the typed lookup fails.
        target.mImageAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mImageAvatar'", CircleImageView.class);
        View view;
        // The description string is used only in the error message if btn_back is missing from the
        // layout.
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
        clickView1 = view;
        // DebouncingOnClickListener drops a second tap that arrives before the main thread
        // re-enables clicks. A quick double tap on this or another debounced view therefore
        // reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // Each remaining row repeats the same pattern. Since every row calls the same
        // onClick(View), the view passed in is the only way to tell which row fired.
        view = Utils.findRequiredView(source, R.id.rl_avatar, "method 'onClick'");
        clickView2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_nickname, "method 'onClick'");
        clickView3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_gender, "method 'onClick'");
        clickView4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_email, "method 'onClick'");
        clickView5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_phone, "method 'onClick'");
        clickView6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_modify_password, "method 'onClick'");
        clickView7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_qq, "method 'onClick'");
        clickView8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_wx, "method 'onClick'");
        clickView9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_vip, "method 'onClick'");
        clickView10 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_destroy, "method 'onClick'");
        clickView11 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // Reads the field into a local first so the field can be nulled before the rest of the
        // teardown.
        UserInfoActivity target = this.target;
        // A second unbind() lands here because the first call nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping these references makes any later use of them in the activity fail with a
        // NullPointerException.
        target.mTextNickname = null;
        target.mTextGender = null;
        target.mTextEmail = null;
        target.mTextPhone = null;
        target.mTextWx = null;
        target.mTextQQ = null;
        target.mTextVipTime = null;
        target.mImageArrow = null;
        target.mTextVIPTip = null;
        target.mImageAvatar = null;

        // Each listener is removed before its reference is cleared. Every anonymous listener
        // captures the activity through target, so leaving it set would keep the activity
        // reachable from the view.
        clickView1.setOnClickListener(null);
        clickView1 = null;
        clickView2.setOnClickListener(null);
        clickView2 = null;
        clickView3.setOnClickListener(null);
        clickView3 = null;
        clickView4.setOnClickListener(null);
        clickView4 = null;
        clickView5.setOnClickListener(null);
        clickView5 = null;
        clickView6.setOnClickListener(null);
        clickView6 = null;
        clickView7.setOnClickListener(null);
        clickView7 = null;
        clickView8.setOnClickListener(null);
        clickView8 = null;
        clickView9.setOnClickListener(null);
        clickView9 = null;
        clickView10.setOnClickListener(null);
        clickView10 = null;
        clickView11.setOnClickListener(null);
        clickView11 = null;
    }
}
