/*
 * Generic contract for any type that receives a BasePresenter2 subtype through attachPresenter.
 */
package mvp.base;

public interface ListView<Presenter extends BasePresenter2>{

    void attachPresenter(Presenter listPresenter);

}
