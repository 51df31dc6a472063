/*
 * A bottom popup for a rich-text editor that shows either a tool panel of formatting buttons or a
 * style panel with horizontal lists of colours, font sizes and pager items. Button clicks and list
 * picks call methods on the RichWebView passed to setEditor, so the editor must be set before they
 * take effect. The popup is the PagerListView of a PagerLoader it builds in its constructor, which
 * fills the pager list first from the local table and then from the server, preselecting the item
 * whose id matches pagerId. Pager picks go to a PopupListener, with items marked VIP-exclusive
 * blocked for non-VIP users behind a dialog. updateStyle lets the caller tint the buttons and
 * select list entries to match the editor's current formatting.
 */
package editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.model.FontColor;
import com.drasatro.moji.model.Pager;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.vip.VIPActivity;
import com.drasatro.moji.view.write.func.ColorAdapterV2;
import com.drasatro.moji.view.write.func.FontSizeAdapterV2;
import com.drasatro.moji.view.write.pager.PagerAdapter;
import com.drasatro.moji.view.write.pager.PagerListView;
import com.drasatro.moji.view.write.pager.PagerView;
import com.drasatro.moji.widget.h5.RichWebView;

import java.util.List;

import gallery.GridSpacingDecoration;


import app.util.AppPrefs;
import app.util.AppResources;
import app.util.DeviceUtils;
import app.util.EventLogger;
import app.util.ToastUtils;

public class TextStylePopup2 extends PopupWindow implements PagerListView, View.OnClickListener {
    private RichWebView editor;
    private final Context context;
    /**
     * Tint for a button whose style is off; replaced in the constructor with a colour that depends
     * on VIP status.
     */
    private int defaultColor = 0;
    /**
     * Tint for a button whose style is on.
     */
    private int selectedColor = 0;
    private final LinearLayout toolPanel;
    private final FrameLayout stylePanel;
    ImageView alignButton;
    ImageView boldButton;
    ImageView underlineButton;
    ImageView italicButton;
    ImageView lockButton;
    ImageView editModeButton;
    ImageView indentButton;
    ImageView spacingButton;
    ImageView paragraphButton;
    ImageView colorButton;
    private final RecyclerView colorList;
    private final ColorAdapterV2 colorAdapter;
    private final RecyclerView sizeList;
    private final FontSizeAdapterV2 sizeAdapter;
    private final RecyclerView pagerList;
    private final PagerAdapter pagerAdapter;
    private final PagerLoader loader;
    /**
     * Id of the pager to preselect; zero means none.
     */
    private int pagerId;
    private PopupListener listener;
    private final boolean isVip;
    /**
     * Last font size passed to updateStyle.
     */
    private int fontSize;

    @SuppressLint("InflateParams")
    public TextStylePopup2(Context context, int pagerId) {
        super(LayoutInflater.from(context).inflate(R.layout.activity_write_creative_font, null),
                ViewGroup.LayoutParams.MATCH_PARENT, 0);

        this.context = context;
        toolPanel = getContentView().findViewById(R.id.linearSettings);
        stylePanel = getContentView().findViewById(R.id.layoutStyle);
        alignButton = getContentView().findViewById(R.id.buttonAlign);
        boldButton = getContentView().findViewById(R.id.buttonBold);
        underlineButton = getContentView().findViewById(R.id.buttonUnderline);
        italicButton = getContentView().findViewById(R.id.buttonItalic);
        lockButton = getContentView().findViewById(R.id.btnlock);
        editModeButton = getContentView().findViewById(R.id.buttonEditMode);
        indentButton = getContentView().findViewById(R.id.btnstart);
        spacingButton = getContentView().findViewById(R.id.spacing);
        paragraphButton = getContentView().findViewById(R.id.buttonFormat);
        colorButton = getContentView().findViewById(R.id.buttonColor);
        colorList = getContentView().findViewById(R.id.listColor);
        colorList.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new ColorAdapterV2(context);
        colorList.addItemDecoration(new GridSpacingDecoration(DeviceUtils.dp2px(context, 16.0F)));
        colorList.setAdapter(colorAdapter);
        // Disabling item animations lets selection changes redraw at once instead of animating
        // each changed item.
        colorList.setItemAnimator(null);
        sizeList = getContentView().findViewById(R.id.listFontSize);
        sizeList.setLayoutManager(new LinearLayoutManager(context,
                RecyclerView.HORIZONTAL, false));
        sizeAdapter = new FontSizeAdapterV2(context);
        sizeList.addItemDecoration(new GridSpacingDecoration(DeviceUtils.dp2px(context, 16.0F)));
        sizeList.setAdapter(sizeAdapter);
        sizeList.setItemAnimator(null);
        pagerList = getContentView().findViewById(R.id.pagerList);
        pagerList.setLayoutManager(new LinearLayoutManager(context,
                RecyclerView.HORIZONTAL, false));
        pagerAdapter = new PagerAdapter(context);
        pagerList.setAdapter(pagerAdapter);
        pagerList.addItemDecoration(new GridSpacingDecoration(DeviceUtils.dp2px(context, 16.0F)));
        pagerList.setItemAnimator(null);
        // Must be set before the loader is built, because the PagerLoader constructor already
        // calls showPagers, which reads pagerId to preselect.
        this.pagerId = pagerId;
        loader = new PagerLoader(this);
        loader.start();
        // start() pushes the cached rows again, then loadPagers fetches on a background thread and
        // calls showPagers a second time when the server list arrives.
        loader.loadPagers();

        // VIP status here comes from AppPrefs, while pager gating in onPagerClicked asks the
        // loader's user instead.
        isVip = AppPrefs.getInstance().isVip();
        defaultColor = AppResources.getColor2(isVip ? R.color.secondary_text : R.color.seventy);
        selectedColor = AppResources.getColor2(R.color.primary);
        bindListeners();
    }

    /**
     * All ten buttons share onClick, which branches on the view id; each list's item clicks go to
     * its own handler.
     */
    private void bindListeners() {
        alignButton.setOnClickListener(this);

        underlineButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        indentButton.setOnClickListener(this);
        spacingButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        editModeButton.setOnClickListener(this);
        paragraphButton.setOnClickListener(this);

        colorAdapter.setOnItemClickListener(this::onColorSelected);
        pagerAdapter.setOnItemClickListener(this::onPagerClicked);
        sizeAdapter.setOnItemClickListener(this::onFontSizeSelected);
    }

    /**
     * Ignores positions without an item; otherwise marks the colour and applies its colour string
     * to the editor, which must already be set.
     */
    private void onColorSelected(View view, int position, long id) {
        FontColor font = colorAdapter.getItem(position);
        if (font == null) {
            return;
        }
        colorAdapter.setSelectedPosition(position);
        editor.setTextColor(font.getColorStr());
        EventLogger.logEvent(MoJiApplication.getInstance(), "create_font_color");
    }

    /**
     * Without a listener the tap is ignored entirely and the selection is left unchanged.
     */
    private void onPagerClicked(View v, int position, long id) {
        if (listener == null) {
            return;
        }
        Pager pager = pagerAdapter.getItem(position);
        if (pager == null) {
            return;
        }
        EventLogger.logEvent(MoJiApplication.getInstance(), "create_paper_click", loader.isVipUser() ? "会员" : "非会员");
        // For an item with isVipExcl 1 and a non-VIP user, the listener is told and a dialog
        // offers to open VIP; the selection does not change.
        if (pager.getIsVipExcl() == 1 && !loader.isVipUser()) {
            listener.onVipRequired();
            // The negative button is labelled "open now" and launches VIPActivity; the positive
            // button only cancels.
            new BaseDialog.Builder(context)
                    .setTitle(R.string.invitation_vip_title)
                    .setMessageRes(R.string.please_open_vip)
                    .setNegativeListener(v1 -> onVipDialogClick(v1))
                    .setNegativeText(R.string.open_now)
                    .setPositiveText(R.string.cancel)
                    .setOnDismissListener2(d -> onDialogDismissed(d))
                    .create().show();
            return;
        }
        // Tapping the selected item again clears it: with item 2 selected, tapping 2 sets the
        // position to -1 and reports a deselection, while tapping 3 selects 3 and reports that
        // pager.
        if (pagerAdapter.getSelectedPosition() == position) {
            listener.onPagerDeselected();
            pagerAdapter.setSelectedPosition(-1);
            return;
        }
        listener.onPagerSelected(pager);
        pagerAdapter.setSelectedPosition(position);
    }

    /**
     * Applies the tapped size to the editor, which must already be set, then marks that entry as
     * selected.
     */
    private void onFontSizeSelected(View view, int position, long id) {
        Integer font = sizeAdapter.getItem(position);
        if (font == null) {
            return;
        }
        editor.setFontSize(font);
        EventLogger.logEvent(MoJiApplication.getInstance(), "create_font_size", String.valueOf(fontSize));
        sizeAdapter.setSelectedPosition(position);
    }

    @Override
    public void showPagers(List<Pager> pagers) {
        if (pagerList == null) {
            return;
        }
        pagerAdapter.setItems(pagers);
        // Linear search for pagerId; with ids [5, 9, 12] and pagerId 9 the loop stops at position
        // 1, selects it and scrolls there. With no match the loop ends without selecting anything.
        if (pagerId != 0 && pagers != null && pagers.size() != 0) {
            int position = 0;
            for (Pager pager : pagers) {
                if (pager.getId() == pagerId) {
                    pagerAdapter.setSelectedPosition(position);
                    pagerList.smoothScrollToPosition(position);
                    break;
                }
                position++;
            }
        }
    }

    @Override
    public void attachPresenter(PagerView presenter) {

    }

    public void onToggleEdit(boolean isOpen) {

    }

    /**
     * Brings the editor's paragraphEdit flag in line with the saved preference before showing the
     * panel; when the preference is on it also enters section selection and tints the edit-mode
     * button.
     */
    public void showToolPanel(View view) {
        if (editor != null) {
            if (AppPrefs.getInstance().isParagraphEdit()) {
                editor.setSectionSelect2();
                editModeButton.setColorFilter(AppResources.getColor2(R.color.primary));
                editor.getInterface().paragraphEdit = true;
            } else {
                editor.getInterface().paragraphEdit = false;
            }
        }
        // The two panels share the popup, so showing one hides the other.
        toolPanel.setVisibility(View.VISIBLE);
        stylePanel.setVisibility(View.GONE);

        // An open popup only switches panels and is not shown again.
        if (isShowing()) {
            return;
        }
        showAtLocation(view, Gravity.BOTTOM, 0, -getHeight());
    }

    public void showStylePanel(View view) {
        stylePanel.setVisibility(View.VISIBLE);
        toolPanel.setVisibility(View.GONE);

        if (isShowing()) {
            return;
        }
        showAtLocation(view, Gravity.BOTTOM, 0, -getHeight());
    }

    /**
     * Later VIP checks and server requests use this user.
     */
    public void setUser(User user) {
        if (loader == null) {
            return;
        }
        loader.user = user;
    }

    public boolean isToolPanelShown() {
        return toolPanel.getVisibility() == View.VISIBLE;
    }

    public boolean isStylePanelShown() {
        return stylePanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Selects the first colour and the fifth font size entry; the argument is not read.
     */
    public void resetSelections(boolean enabled) {
        colorAdapter.setSelectedPosition(0);
        sizeAdapter.setSelectedPosition(4);
    }

    /**
     * Does nothing if the views were never bound; otherwise each flag picks the selected or
     * default tint for its button.
     */
    public void updateStyle(boolean isEdit, boolean blockIndent, boolean blockSpacing, boolean paragraphStyle, boolean hasColor, boolean hasUnderline
            , boolean hasItalic, boolean hasTodo, String color, int fontSize, int alignment, boolean hasBold) {
        if (alignButton == null) {
            return;
        }
        editModeButton.setColorFilter(isEdit ? selectedColor : defaultColor);
        // Alignment 0 and 1 choose their own icons; any other value falls through to the left
        // icon.
        if (alignment == 0) {
            alignButton.setImageResource(R.drawable.vector_right);
        } else if (alignment == 1) {
            alignButton.setImageResource(R.drawable.vector_center);
        } else {
            alignButton.setImageResource(R.drawable.vector_left);
        }
        alignButton.setColorFilter(AppResources.getColor2(R.color.primary));
        indentButton.setColorFilter(blockIndent ? selectedColor : defaultColor);
        paragraphButton.setColorFilter(paragraphStyle ? selectedColor : defaultColor);
        colorButton.setColorFilter(hasColor ? selectedColor : defaultColor);
        spacingButton.setColorFilter(blockSpacing ? selectedColor : defaultColor);
        boldButton.setColorFilter(hasBold ? selectedColor : defaultColor);
        italicButton.setColorFilter(hasItalic ? selectedColor : defaultColor);
        lockButton.setColorFilter(hasTodo ? selectedColor : defaultColor);
        underlineButton.setColorFilter(hasUnderline ? selectedColor : defaultColor);
        this.fontSize = fontSize;
        sizeAdapter.selectSize(fontSize);
        colorAdapter.selectColor(color);
    }

    /**
     * Every button is inert until setEditor has supplied an editor.
     */
    @Override
    public void onClick(View v) {
        if (editor == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.buttonAlign) {
            // Step to the next alignment
            if (editor.getInterface().alignment == 0) {
                editor.setAlignCenter3();
                EventLogger.logEvent(MoJiApplication.getInstance(), "create_font_align", "中");
            } else if (editor.getInterface().alignment == 1) {
                editor.setAlignRight3();
                EventLogger.logEvent(MoJiApplication.getInstance(), "create_font_align", "右");
            }
            if (editor.getInterface().alignment == 2) {
                editor.setAlignLeft3();
                EventLogger.logEvent(MoJiApplication.getInstance(), "create_font_align", "左");
            }

        } else if (id == R.id.buttonBold) {
            editor.setBold2();

        } else if (id == R.id.buttonUnderline) {
            editor.setTodo2();

        } else if (id == R.id.buttonItalic) {
            editor.setOrderedList2();

        } else if (id == R.id.btnlock) {
            editor.setUnOrderedList2();

        } else if (id == R.id.buttonEditMode) {
            // Flips the saved preference based on the editor's current flag; for example, with the
            // flag false the preference becomes true and setAutoSelectAll receives true, because
            // the flag itself is not changed here.
            if (!editor.getInterface().paragraphEdit) {
                ToastUtils.showToastGravity(getContentView().getContext(), "已开启段落编辑", Gravity.CENTER);
                AppPrefs.getInstance().setParagraphEdit(true);
            } else {
                ToastUtils.showToastGravity(getContentView().getContext(), "已关闭段落编辑", Gravity.CENTER);
                AppPrefs.getInstance().setParagraphEdit(false);
            }
            editor.setAutoSelectAll(!editor.getInterface().paragraphEdit);
        } else if (id == R.id.btnstart) {
            editor.setIndent2();

        } else if (id == R.id.spacing) {
            editor.setItalic2();

        } else if (id == R.id.buttonColor) {
            editor.setUnderline2();

        } else if (id == R.id.buttonFormat) {
            editor.setStrikeThrough2();

        }
    }

    private void onVipDialogClick(View v) {
        VIPActivity.launch(context, false, 7);
    }

    private static void onDialogDismissed(DialogInterface dialog) {
    }

    public void setEditor(RichWebView editor) {
        this.editor = editor;
    }

    public void onAutoSelectChanged(boolean b) {

    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for pager picks: deselection when the current item is tapped again, selection of a
     * new item, and a notice raised before the VIP dialog appears.
     */
    public interface PopupListener {

        void onPagerDeselected();

        void onPagerSelected(Pager pagerItem);

        void onVipRequired();
    }
}
