package app.sentence;

import mvp.base.BaseView;

/**
 * 案例P层
 */
public interface SentencePresenter extends BaseView {

	/**
	 * 是否为会员
	 */
	boolean isUserLoggedIn();
	
}
