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
     * 保存完成，退出编辑
     */
    void onExitRequested();

    /**
     * 显示图片至编辑器中
     *
     * @param images 图片路径
     */
    void onImagesAdded(String[] images);

    /**
     * Shows one image; rejectedCount images were refused by the check.
     */
    void onImageAdded(String image, int rejectedCount);

    /**
     * 填充编辑数据
     *
     * @param content 填充编辑的内容
     */
    void onJsonContentLoaded(JsonContent content);

    void onDefaultStyleLoaded(DefaultStyle defaultStyle);

    void onImagesFailed(int rejectedCount);

    void onPagerLoaded(Pager pager);
}
