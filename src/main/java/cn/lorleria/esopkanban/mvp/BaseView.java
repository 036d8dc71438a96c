/*
 * Declares no methods, so implementing it places no obligations on a type.
 */
package cn.lorleria.esopkanban.mvp;

public interface BaseView {
}
