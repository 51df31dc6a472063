package app.sentence;

import base.BasePresenter;

/**
 * 案例P层
 */
public interface SentencePresenter extends BasePresenter {

	/**
	 * 是否为会员
	 */
	boolean isUserLoggedIn();
	
}
