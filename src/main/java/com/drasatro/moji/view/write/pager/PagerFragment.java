/*
 * Shows a horizontal strip of papers and reports picks to the hosting context, which must
 * implement OnPagerSelectListener. initData reads a preselected id and creates PagerPresenter. The
 * presenter shows the database-cached list and then fetches a fresh one in the background. Every
 * list arrives through showPagers, which refills the adapter and reapplies the preselection. A tap
 * on a VIP-only paper by a non-member opens a dialog offering the VIP screen; any other tap
 * toggles the selection.
 */
package com.drasatro.moji.view.write.pager;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.drasatro.moji.R;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.model.Pager;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.vip.VIPActivity;

import java.util.List;

import ui.adapter.BaseListAdapter;
import gallery.GridSpacingDecoration;
import ui.BaseFragment;
import app.util.DeviceUtils;
import app.util.EventLogger;
import app.util.KeyboardUtil;

public class PagerFragment extends BaseFragment implements PagerListView, BaseListAdapter.OnItemClickListener {
    private PagerAdapter adapter;
    private PagerPresenter presenter;
    private OnPagerSelectListener listener;
    /**
     * Stays 0 when no arguments were given, and 0 means nothing is preselected in showPagers.
     */
    private int pagerId;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    public static PagerFragment newInstance(int pagerId) {
        PagerFragment fragment = new PagerFragment();
        Bundle args = new Bundle();
        // Stored under "id", the key that initData reads back.
        args.putInt("id", pagerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pager;
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            pagerId = getArguments().getInt("id");
        }

        // The PagerPresenter constructor already calls start(), so the call below queries and
        // shows the cached list a second time before loadPagers starts the network fetch;
        // showPagers uses the adapter, so initViews must have run before this.
        presenter = new PagerPresenter(this);
        presenter.start();
        presenter.loadPagers();
    }

    @Override
    protected void initViews() {
        // Horizontal and not reversed, so the first paper sits at the left end.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new PagerAdapter(context);
        adapter.setOnItemClickListener(this);
        mRecyclerView.addItemDecoration(new GridSpacingDecoration(DeviceUtils.dp2px(context, 16)));
        mRecyclerView.setAdapter(adapter);
        // 取消局部刷新的闪烁
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAnimation(null);
        // Throws ClassCastException if the hosting context does not implement
        // OnPagerSelectListener.
        listener = (OnPagerSelectListener) context;
    }

    @Override
    public void attachPresenter(PagerView presenter) {

    }

    public void setUser(User user) {
        // A user set before initData is dropped because there is no presenter yet; afterwards it
        // replaces the user that isVip and the next fetch use.
        if (presenter == null) return;
        presenter.user = user;
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        if (listener == null) {
            return;
        }

        Pager pager = adapter.getItem(position);
        if (pager == null) {
            return;
        }

        // Logs the click with a member or non-member label taken from the presenter's current
        // user.
        EventLogger.logEvent(context, "create_paper_click", (presenter.isVip() ? "会员" : "非会员"));

        // A VIP-only paper picked by a non-member leaves the selection unchanged; the dialog's
        // negative button opens the VIP screen and its positive button cancels.
        if (pager.getIsVipExcl() == 1 && !presenter.isVip()) {
            new BaseDialog.Builder(context)
                    .setTitle(R.string.vip_dialog_title)
                    .setMessageRes(R.string.vip_dialog_message_teach_plan)
                    .setNegativeListener(this::openVip)
                    .setNegativeText(R.string.open_vip_now)
                    .setPositiveText(R.string.cancel)
                    .setOnDismissListener2(PagerFragment::onDialogDismiss)
                    .create()
                    .show();
            return;
        }

        // Tapping the selected paper again clears the selection to -1 and reports deselection;
        // tapping another paper reports it and moves the selection there.
        if (adapter.getSelectedPosition() == position) {
            listener.onPagerDeselected();
            adapter.setSelectedPosition(-1);
        } else {
            listener.onPagerSelected(pager);
            adapter.setSelectedPosition(position);
        }
    }

    private void openVip(View view) {
        VIPActivity.launch(context, false, 7);
    }

    private static void onDialogDismiss(DialogInterface dialog) {
    }

    @Override
    public void showPagers(List<Pager> pagers) {
        // Network results can arrive after the screen is gone, so they are dropped then.
        if (isActivityGone()) return;

        adapter.setItems(pagers);
        // Example: with pagerId 5 and the paper with id 5 at index 3, index 3 is selected and
        // scrolled to; if no paper has that id, the selection is left alone.
        if (pagerId != 0 && pagers != null && pagers.size() != 0) {
            int pos = 0;
            for (Pager pager : pagers) {
                if (pager.getId() == pagerId) {
                    adapter.setSelectedPosition(pos);
                    mRecyclerView.smoothScrollToPosition(pos);
                    break;
                }
                pos++;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The panel height becomes KeyboardUtil.keyboardHeight when that is non-zero, otherwise
        // 270dp converted to pixels.
        if (rootView != null) {
            if (KeyboardUtil.keyboardHeight != 0) {
                rootView.getLayoutParams().height = KeyboardUtil.keyboardHeight;
            } else {
                rootView.getLayoutParams().height = DeviceUtils.dp2px(context, 270);
            }
        }
    }

    /**
     * Implemented by the hosting context; onPagerDeselected fires only when the already selected
     * paper is tapped again.
     */
    public interface OnPagerSelectListener {
        void onPagerSelected(Pager pager);

        void onPagerDeselected();
    }
}
