package gallery;

import com.drasatro.moji.model.Pager;
import com.drasatro.moji.widget.h5.DefaultStyle;
import com.drasatro.moji.widget.h5.JsonContent;

import mvp.base.ListView;

/**
 * Editor view callbacks, a ListView whose presenter type is EditorEvent.
 */
public interface EditorCallback extends ListView<EditorEvent> {

    /**
     * 显示载入中
     */
    void showLoading();

    /**
     * 显示图片至编辑器中
     *
     * @param images 图片路径
     */
    void showImages(String[] images);

    /**
     * Shows one image; w is passed through as the caller gives it.
     */
    void showImageAt(String image, int w);

    /**
     * 填充编辑数据
     *
     * @param content 填充编辑的内容
     */
    void showJsonContent(JsonContent content);

    void applyDefaultStyle(DefaultStyle defaultStyle);

    void onProgressChanged(int progress);

    void showPager(Pager pager);
}
