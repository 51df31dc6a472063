/*
 * Marker type for a group presenter shown by a grouped list view.
 */
package app.expand;

import mvp.base.BasePresenter2;

public interface ExpandableGroup extends BasePresenter2 {
}
