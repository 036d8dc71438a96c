/*
 * Marker view type that adds no callbacks beyond those of BaseView.
 */
package cn.lorleria.esopkanban.mvp.view;

import cn.lorleria.esopkanban.mvp.BaseView;

public interface X5DebugView extends BaseView {
}
