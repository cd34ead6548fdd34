/*
 * The common view type, tied to a BasePresenter type; it declares no methods.
 */
package xyz.zaldazo.mix.mvp.base;

public interface BaseView<T extends BasePresenter> {
}
