/*
 * Fetches the category list and then, for each category, its tag list, passing both to a CateView
 * on the main thread. Network calls run on the io scheduler. The result of getCateList fans out
 * into one getTagList call per category, keyed by short name. Every subscription is handed to the
 * base presenter through addSubscription.
 */
package xyz.zaldazo.mix.mvp.module.cate;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import xyz.zaldazo.mix.data.api.CateService;
import xyz.zaldazo.mix.data.entity.CateEntity;
import xyz.zaldazo.mix.data.entity.TagEntity;
import xyz.zaldazo.mix.helper.RetrofitHelper;
import xyz.zaldazo.mix.mvp.base.BasePresenter;

public class CatePresenter extends BasePresenter<CateView>
{

    /**
     * Built once per presenter against a fixed host and reused by both requests.
     */
    private CateService cateService;

    public CatePresenter(CateView view)
    {
        super(view);
        cateService=RetrofitHelper.getBuilder("http://capi.douyucdn.cn/").create(CateService.class);
    }

    public void getCateList()
    {

        addSubscription(
                cateService.getCateList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<List<CateEntity>>()
                        {
                            @Override
                            public void onCompleted()
                            {

                            }

                            @Override
                            public void onError(Throwable e)
                            {

                            }

                            @Override
                            public void onNext(List<CateEntity> cateEntities)
                            {
                                // The view gets the categories first; each tag list below arrives
                                // later in its own callback, in whatever order the requests
                                // finish.
                                mView.updateCateList(cateEntities);

                                for (CateEntity c : cateEntities)
                                {
                                    // One request per category, so a list of n categories starts n
                                    // tag requests, each labelled with its short name.
                                    getTagList(c.getShort_name());
                                }
                            }
                        })
        );
    }


    /**
     * shortname is final because the subscriber captures it to label the result for the view.
     */
    public void getTagList(final String shortname)
    {

        addSubscription(
                cateService.getTagList(shortname)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<List<TagEntity>>()
                        {
                            @Override
                            public void onCompleted()
                            {

                            }

                            @Override
                            public void onError(Throwable e)
                            {

                            }

                            @Override
                            public void onNext(List<TagEntity> tagEntities)
                            {
                                mView.updateTagList(shortname, tagEntities);
                            }
                        }));


    }
}
