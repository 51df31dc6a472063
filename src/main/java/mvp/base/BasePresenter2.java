/*
 * Minimal contract with a single start method, extended by BaseView and by both presenters.
 */
package mvp.base;

public interface BasePresenter2 {

    void start();

}
