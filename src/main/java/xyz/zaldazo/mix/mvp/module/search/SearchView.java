/*
 * Screen callback through which SearchPresenter delivers the converted list of found rooms.
 */
package xyz.zaldazo.mix.mvp.module.search;

import java.util.List;

import xyz.zaldazo.mix.data.model.RoomModel;
import xyz.zaldazo.mix.mvp.base.BaseView;

public interface SearchView extends BaseView<SearchPresenter> {

    void onSearch(List<RoomModel> list);

}
