package app.diary;

import app.base.BasePresenter2;

public interface DiarySyncPresenter extends BasePresenter2 {

}
