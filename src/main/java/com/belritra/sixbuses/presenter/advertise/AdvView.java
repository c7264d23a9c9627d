package com.belritra.sixbuses.presenter.advertise;

import com.kcode.lib.presenter.base.KyoBaseView;

/**
 * 广告.
 */
public interface AdvView<R> extends KyoBaseView {
    /**
     * 广告列表响应
     *
     * @param model ResponseBean, data the raw JSON array of banners
     */
    void onAdvResponse(R model);
}
