/*
 * Bottom sheet offering email binding, phone binding or cancel. All three rows share the caller's
 * click listener, which tells them apart by view id and must dismiss the dialog itself.
 */
package com.drasatro.moji.view.setting;

import android.content.Context;
import android.view.View;

import com.drasatro.moji.R;
import com.drasatro.moji.base.dialog.BottomDialog;

class BindChoiceDialog extends BottomDialog {

  BindChoiceDialog(Context context, View.OnClickListener onClickListener) {
    super(context);
    //1、设置视图
    expandOnShow = false;
    immersive = false;
    View contentView = getLayoutInflater().inflate(R.layout.dialog_bind_choice, null);
    contentView.findViewById(R.id.textEmail).setOnClickListener(onClickListener);
    contentView.findViewById(R.id.textPhone).setOnClickListener(onClickListener);
    contentView.findViewById(R.id.textCancel).setOnClickListener(onClickListener);
    setContentView(contentView);
  }
}
