/*
 * Centred list-picker dialog. The Builder supplies a string-array resource, a title, cancel text
 * and an item listener. The constructor loads the array into a SelectAdapter inside a
 * RecyclerView. Tapping a row reports its position and string and then dismisses, while the cancel
 * button runs cancelListener if set and then dismisses. A title of 0 hides the title row, and each
 * row's background follows the dark-theme preference at bind time.
 */
package com.drasatro.moji.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.moji.R;

import java.util.Arrays;

import ui.adapter.BaseListAdapter;
import ui.adapter.ItemViewHolder;

import app.util.AppPrefs;

public class SelectDialog extends Dialog {
    private RecyclerView listView;
    private TextView cancelButton;
    private TextView titleView;

    public interface OnItemSelectListener {
        void onItemSelected(int position, String item);
    }

    private SelectDialog(Builder builder) {
        super(builder.context, R.style.Dialog_Common);

        Window window = getWindow();
        if (window != null) {
            window.addFlags(Window.FEATURE_NO_TITLE);
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.dialog_select);
        titleView = findViewById(R.id.tv_title);
        listView = findViewById(R.id.listView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The cancel action lives on the view with the btn_positive id in dialog_select.
        cancelButton = findViewById(R.id.btn_positive);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (builder.cancelListener != null) {
                    builder.cancelListener.onClick(view);
                }
                dismiss();
            }
        });

        listView.setLayoutManager(new LinearLayoutManager(builder.context));

        SelectAdapter adapter = new SelectAdapter(builder);
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long vh) {
                if (builder.itemListener != null) {
                    builder.itemListener.onItemSelected(position, adapter.getItem(position));
                }
                dismiss();
            }
        });
        // A title of 0 means none, so the view is hidden instead of resolving a resource.
        if (builder.title == 0) {
            titleView.setVisibility(View.GONE);
        }else{
            titleView.setText(builder.title);
        }
        listView.setAdapter(adapter);
        // cancelText is resolved as a resource id and must be set.
        cancelButton.setText(builder.cancelText);
    }

    public static class Builder {
        private Context context;
        private int cancelText;
        private int title;
        private OnItemSelectListener itemListener;
        /**
         * Must be set before create, because the adapter reads the array when it is constructed.
         */
        private int itemsRes;
        private View.OnClickListener cancelListener;
        private int itemLayoutRes;

        public Builder(Context context) {
            this.context = context;
            itemLayoutRes = R.layout.item_select_dialog;
        }

        public SelectDialog create() {
            return new SelectDialog(this);
        }

        public Builder setItemsRes(int itemsRes) {
            this.itemsRes = itemsRes;
            return this;
        }

        public Builder setOnItemSelectListener(OnItemSelectListener listener) {
            this.itemListener = listener;
            return this;
        }

        public Builder setCancelText(int text) {
            this.cancelText = text;
            return this;
        }

        public SelectDialog build() {
            return create();
        }

        public Builder setItems(int itemsRes) {
            return setItemsRes(itemsRes);
        }
    }

    private static final class SelectAdapter extends BaseListAdapter<String> {
        private final Builder builder;

        public SelectAdapter(Builder builder) {
            super(builder.context, 0);
            this.builder = builder;
            // The items are loaded once; changing the builder afterwards does not refresh the
            // list.
            items.addAll(Arrays.asList(context.getResources().getStringArray(builder.itemsRes)));
        }

        @Override
        protected void bindItem(ItemViewHolder holder, String item, int position) {
            holder.setText(R.id.tv_item, item);
            // The theme preference is read on every bind, so rows bound after the preference
            // changes get the matching background.
            holder.getTextView(R.id.tv_item).setBackgroundResource(AppPrefs.getInstance().shouldUseDarkTheme()?R.drawable.select_item_dark:R.drawable.select_item_light);
        }

        @Override
        protected int getLayoutId(int viewType) {
            // Every view type uses the same row layout, item_select_dialog by default.
            return builder.itemLayoutRes;
        }
    }
}
