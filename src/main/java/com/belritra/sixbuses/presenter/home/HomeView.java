package com.belritra.sixbuses.presenter.home;

import com.kcode.lib.presenter.base.KyoBaseView;

/**
 * 首页数据.
 */
public interface HomeView<R> extends KyoBaseView {
    /**
     * 首页数据响应
     *
     * @param model ResponseBean, data a HomeEntity
     */
    void onHomeDataResponse(R model);
}
