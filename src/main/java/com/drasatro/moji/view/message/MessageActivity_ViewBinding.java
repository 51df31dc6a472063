/*
 * Binds MessageActivity's tab layout and pager from the given root view and sends back-button
 * clicks through a debouncing listener to the activity's onClick. unbind clears those fields and
 * the listener; it nulls target first, so a second unbind throws.
 */
package com.drasatro.moji.view.message;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;
import com.google.android.material.tabs.TabLayout;

public class MessageActivity_ViewBinding implements Unbinder {
	private MessageActivity target;

	private View viewBack;

	public MessageActivity_ViewBinding(final MessageActivity target, View source) {
		this.target = target;

		View view;
		target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
		target.mViewMessage = Utils.findRequiredViewAsType(source, R.id.view_message, "field 'mViewMessage'", ViewPager.class);
		view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
		// Kept so unbind can detach the listener, because the activity has no field for this view.
		viewBack = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
	}

	@Override
	public void unbind() {
		MessageActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTabLayout = null;
		target.mViewMessage = null;

		viewBack.setOnClickListener(null);
		viewBack = null;
	}
}
