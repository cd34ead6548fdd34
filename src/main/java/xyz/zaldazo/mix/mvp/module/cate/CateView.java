/*
 * Receives the category list and, separately, each category's tag list identified by its short
 * name.
 */
package xyz.zaldazo.mix.mvp.module.cate;

import java.util.List;

import xyz.zaldazo.mix.data.entity.CateEntity;
import xyz.zaldazo.mix.data.entity.TagEntity;
import xyz.zaldazo.mix.mvp.base.BaseView;

public interface CateView extends BaseView<CatePresenter>
{
    void updateCateList(List<CateEntity> cateEntities);

    void updateTagList(String shortname, List<TagEntity> tagEntities);
}
