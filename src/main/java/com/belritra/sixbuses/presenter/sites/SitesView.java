package com.belritra.sixbuses.presenter.sites;

import com.kcode.lib.presenter.base.KyoBaseView;

/**
 * 站点操作界面.
 */
public interface SitesView<R> extends KyoBaseView {

    /**
     * 添加站点
     *
     * @param model 返回实体
     */
    void onAddedSites(R model);
    /**
     * 站点详情
     * */
    void onSitesDetail(R model);
}
