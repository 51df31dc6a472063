/*
 * Font panel for the rich section editor, holding a colour list, three alignment buttons, a
 * regular/bold tab index and size up/down buttons. User actions go out through FontChangeListener,
 * which is the hosting context cast in initViews. Section changes come in through
 * onSectionChanged, which mirrors the section's alignment, weight, size and colour into the
 * controls without calling the listener or logging. The weight index can be held back: with
 * setIndexDeferred(true), incoming indexes are stored in pendingIndex until scheduleIndexRestore
 * applies them after 200 ms.
 */
package com.drasatro.moji.view.write.font;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import app.util.AppResources;
import app.util.DeviceUtils;
import app.util.EventLogger;
import app.util.KeyboardUtil;
import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.TextSection;
import com.drasatro.moji.widget.TabIndexLayout;
import com.drasatro.moji.widget.rich.RichSectionEditor;

import gallery.GridSpacingDecoration;

import ui.BaseFragment;
import ui.adapter.BaseListAdapter;
import graphics.DrawableTint;

public class FontFragment extends BaseFragment implements
        BaseListAdapter.OnItemClickListener, RichSectionEditor.SectionListener, View.OnClickListener {

    public static FontFragment newInstance() {
        return new FontFragment();
    }

    //ui
    private FontColorAdapter colorAdapter;
    @BindView(R.id.iv_color)
    RecyclerView mRecyclerView;
    @BindView(R.id.indexLayout)
    TabIndexLayout mIndexLayout;
    @BindView(R.id.btn_aligning_left)
    ImageButton mBtnAligningLeft;
    @BindView(R.id.btn_aligning_center)
    ImageButton mBtnAligningCenter;
    @BindView(R.id.btn_aligning_right)
    ImageButton mBtnAligningRight;
    @BindView(R.id.btn_font_increase)
    ImageButton mBtnFontIncrease;
    @BindView(R.id.btn_font_decrease)
    ImageButton mBtnFontDecrease;
    @BindView(R.id.tv_font_size)
    TextView mTextSize;
    @BindView(R.id.view_indicator)
    View mViewColor;

    //state
    private int textSize;

    private FontChangeListener listener;
    /**
     * Weight index waiting to be applied while deferral is on and nothing has been applied yet: 2
     * for bold, 0 for regular.
     */
    private int pendingIndex;
    private boolean indexDeferred;
    /**
     * Stays false until scheduleIndexRestore passes true. After that, onSectionChanged sets the
     * index directly, and later scheduleIndexRestore calls do nothing.
     */
    private boolean indexApplied;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_font;
    }

    @Override
    protected void initViews() {
        // The host must implement FontChangeListener; otherwise this cast throws
        // ClassCastException.
        listener = (FontChangeListener) context;

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new FontColorAdapter(getContext());
        colorAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(colorAdapter);
        mIndexLayout.setOnIndexChangeListener(this::applyFontWeight);

        // When a keyboard height has been recorded, the panel takes that height. onResume repeats
        // this with a 270 dp fallback.
        if (KeyboardUtil.keyboardHeight != 0) {
            rootView.getLayoutParams().height = KeyboardUtil.keyboardHeight;
        }

        mRecyclerView.addItemDecoration(new GridSpacingDecoration(DeviceUtils.dp2px(context, 8f)));
        mRecyclerView.setItemAnimator(null);

        // Left alignment starts highlighted with the theme colour. The two ternaries below pick
        // the same colour, because `isMember ? dark : icon` and `!isMember ? icon : dark` are
        // equivalent.
        DrawableTint.setTint(mBtnAligningLeft.getDrawable(),
                MoJiApplication.getInstance().getResources().getColor(R.color.theme_color));
        DrawableTint.setTint(mBtnAligningCenter.getDrawable(),
                AppResources.getColor2(isMember ? R.color.dark_text_2 : R.color.icon_color));
        DrawableTint.setTint(mBtnAligningRight.getDrawable(),
                AppResources.getColor2(!isMember ? R.color.icon_color : R.color.dark_text_2));
    }

    @Override
    protected void initData() {

        DrawableTint.setTint(mBtnFontIncrease.getDrawable(),
                AppResources.getColor2(isMember ? R.color.dark_text_2 : R.color.icon_color));
        DrawableTint.setTint(mBtnFontDecrease.getDrawable(),
                AppResources.getColor2(!isMember ? R.color.icon_color : R.color.dark_text_2));
    }

    @Override
    public void onItemClick(View view, int position, long id) {

        // The adapter, the indicator view and the listener all read the colour from the clicked
        // item, so they stay consistent.
        colorAdapter.setSelectedPosition(position);
        mViewColor.setBackgroundColor(AppResources.parseColor(colorAdapter.getItem(position).getColorStr()));
        if (listener != null) {
            listener.onColorChanged(colorAdapter.getItem(position).getColorStr());
        }
        EventLogger.logEvent(context, "create_font_color");
    }

    @Override
    @OnClick({R.id.btn_aligning_left, R.id.btn_aligning_right, R.id.btn_aligning_center, R.id.btn_font_decrease, R.id.btn_font_increase})
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btn_aligning_left:
                alignLeft(true, true);
                break;
            case R.id.btn_aligning_right:
                alignRight(true, true);
                break;
            case R.id.btn_aligning_center:
                alignCenter(true, true);
                break;
            case R.id.btn_font_increase:
                if (listener != null) {
                    // Only the direction is reported. The new size comes back later through
                    // onSectionChanged, which is what updates textSize and the label.
                    listener.onSizeChanged(true);
                }
                // textSize is the value last received through onSectionChanged, not one computed
                // here.
                EventLogger.logEvent(context, "create_font_size", String.valueOf(textSize));
                break;
            case R.id.btn_font_decrease:
                if (listener != null) {
                    listener.onSizeChanged(false);
                }
                EventLogger.logEvent(context, "create_font_size", String.valueOf(textSize));
                break;
        }
    }

    /**
     * event turns logging on or off and callback turns listener notification on or off. Button
     * clicks pass true/true; onSectionChanged passes false/false so that syncing from the editor
     * does not echo back or log.
     */
    private void alignLeft(boolean event, boolean callback){

        DrawableTint.setTint(mBtnAligningLeft.getDrawable(),
                MoJiApplication.getInstance().getResources().getColor(R.color.theme_color));
        DrawableTint.setTint(mBtnAligningCenter.getDrawable(),
                AppResources.getColor2(isMember ? R.color.dark_text_2 : R.color.icon_color));
        DrawableTint.setTint(mBtnAligningRight.getDrawable(),
                AppResources.getColor2(!isMember ? R.color.icon_color : R.color.dark_text_2));
        if (listener != null && callback){
            // Alignment codes are 0 left, 1 center and 2 right; onSectionChanged reads the same
            // codes.
            listener.onAlignmentChanged(0);
        }
        if (!event){
            return;
        }
        EventLogger.logEvent(context, "create_font_align", "左");
    }

    private void alignCenter(boolean event, boolean callback){

        DrawableTint.setTint(mBtnAligningLeft.getDrawable(),
                AppResources.getColor2(isMember ? R.color.dark_text_2 : R.color.icon_color));
        DrawableTint.setTint(mBtnAligningCenter.getDrawable(),
                MoJiApplication.getInstance().getResources().getColor(R.color.theme_color));
        DrawableTint.setTint(mBtnAligningRight.getDrawable(),
                AppResources.getColor2(!isMember ? R.color.icon_color : R.color.dark_text_2));
        if (listener != null && callback){
            listener.onAlignmentChanged(1);
        }
        if (!event){
            return;
        }
        EventLogger.logEvent(context, "create_font_align", "中");
    }

    private void alignRight(boolean event, boolean callback){

        DrawableTint.setTint(mBtnAligningLeft.getDrawable(),
                AppResources.getColor2(isMember ? R.color.dark_text_2 : R.color.icon_color));
        DrawableTint.setTint(mBtnAligningCenter.getDrawable(),
                AppResources.getColor2(!isMember ? R.color.icon_color : R.color.dark_text_2));
        DrawableTint.setTint(mBtnAligningRight.getDrawable(),
                MoJiApplication.getInstance().getResources().getColor(R.color.theme_color));
        if (listener != null && callback){
            listener.onAlignmentChanged(2);
        }
        if (!event){
            return;
        }
        EventLogger.logEvent(context, "create_font_align", "右");
    }

    private void applyFontWeight(int index) {
        // Without a listener, the weight change is neither reported nor logged.
        if (listener != null) {
            // index 0=常体 其他=粗体
            listener.onWeightChanged(index != 0);
            EventLogger.logEvent(context, "create_font_weight", index == 0 ? "常体" : "粗体");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rootView != null) {
            if (KeyboardUtil.keyboardHeight != 0) {
                rootView.getLayoutParams().height = KeyboardUtil.keyboardHeight;
            } else {
                rootView.getLayoutParams().height = DeviceUtils.dp2px(context, 270f);
            }
        }
    }

    @Override
    public void onSectionChanged(TextSection section) {
        // These guards return early before the views are bound or after unbind has nulled them.
        if (context == null) {
            return;
        }
        if (mBtnAligningLeft == null) {
            return;
        }
        // Any alignment value other than 0, 1 or 2 leaves the button tints as they were.
        switch (section.getAlignment()) {
            case 0:
                alignLeft(false, false);
                break;
            case 1:
                alignCenter(false, false);
                break;
            case 2:
                alignRight(false, false);
                break;
        }
        // Bold (isBold == 1) maps to tab index 2 and everything else to 0. For example, while
        // deferred and not yet applied, a bold section only stores pendingIndex = 2.
        if (indexDeferred) {
            if (indexApplied) {
                mIndexLayout.setIndex(section.getIsBold() == 1 ? 2 : 0);
            } else {
                pendingIndex = section.getIsBold() == 1 ? 2 : 0;
            }
        } else {
            mIndexLayout.setIndex(section.getIsBold() == 1 ? 2 : 0);
        }
        textSize = section.getTextSize();
        mTextSize.setText(String.valueOf(section.getTextSize()));
        mViewColor.setBackgroundColor(AppResources.parseColor(section.getColorHex()));
        // The colour list is marked only when the hex matches a palette entry; the indicator view
        // shows the section colour either way.
        colorAdapter.selectColor(section.getColorHex());
    }

    private void restoreIndex() {
        mIndexLayout.setIndex(pendingIndex);
    }

    public void setIndexDeferred(boolean deferred) {
        this.indexDeferred = deferred;
    }

    /**
     * Once indexApplied is true, this returns immediately. Otherwise the flag is set to the
     * argument, and pendingIndex is applied to the tab layout 200 ms later, whatever value was
     * passed.
     */
    public void scheduleIndexRestore(boolean restoreIndex) {
        if (indexApplied) return;
        this.indexApplied = restoreIndex;
        View indexView = mIndexLayout;
        // Before binding or after unbind the layout is null, and nothing is posted.
        if (indexView == null) return;
        indexView.postDelayed(this::restoreIndex, 200);
    }

    /**
     * Implemented by the hosting context and called only for user actions, never while the panel
     * mirrors a section.
     */
    public interface FontChangeListener{

        void onAlignmentChanged(int alignment);
        void onWeightChanged(boolean isBold);
        void onColorChanged(String colorHex);
        void onSizeChanged(boolean sizeUp);
    }
}
