package com.belritra.sixbuses.presenter.advertise;

import android.content.Context;

import com.belritra.sixbuses.R;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.presenter.base.KyoBasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告 Presenter: the banner list and the count of banner openings.
 */
public class AdvPresenter<V> extends KyoBasePresenter {

    @Override
    public void onDataResponse(int arg, ResponseBean entity) {
        // The opening count needs no answer; only the list goes to the view.
        if (view instanceof AdvView && "/advertisement/list".equals(entity.getApi())) {
            ((AdvView<V>) view).onAdvResponse((V) entity);
        }
    }

    public AdvPresenter(Object v) {
        super(v);
    }

    /**
     * 获取广告列表. The data stays the raw JSON array text, which the views parse with
     * LinkConfig.getBannerData.
     */
    public void getAdvertisements(Context context, Class clazz) {
        StringBuilder urlBuilder = new StringBuilder()
                .append(context.getResources().getString(R.string.api_url2))
                .append("/advertisement/list");
        httpEntity.sendGetSpecial(context, urlBuilder, null, "/advertisement/list", clazz, null);
    }

    /**
     * 广告打开次数 +1
     */
    public void addAdvertisementCound(Context context, String bannerId, Class clazz) {
        StringBuilder urlBuilder = new StringBuilder()
                .append(context.getResources().getString(R.string.api_url2))
                .append("/advertisement/addCount");
        Map<String, String> params = new HashMap<>();
        params.put("bannerId", bannerId == null ? "" : bannerId);
        // 发送POST请求
        httpEntity.sendPostByForm(context, urlBuilder, params, "/advertisement/addCount", clazz, bannerId);
    }
}
