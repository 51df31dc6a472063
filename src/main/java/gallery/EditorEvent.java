/*
 * Adds no members to BasePresenter2; EditorCallback uses it as its ListView type argument.
 */
package gallery;

import mvp.base.BasePresenter2;

public interface EditorEvent extends BasePresenter2 {
}
