/*
 * Requests the home data for a user and passes the answer to a view that implements HomeView. The
 * API path is both the request's tag and the filter in onDataResponse, so the two strings must
 * change together; responses with any other tag are dropped.
 */
package com.belritra.sixbuses.presenter.home;

import android.content.Context;

import com.belritra.sixbuses.R;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.presenter.base.KyoBasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页 Presenter.
 */
public class HomePresenter<V> extends KyoBasePresenter {

    @Override
    public void onDataResponse(int arg, ResponseBean entity) {
        // Only a response tagged with this path reaches the view, and only when the view is a
        // HomeView; the cast to V is unchecked.
        if (view instanceof HomeView && "/home/getHomeData".equals(entity.getApi())) {
            ((HomeView<V>) view).onHomeDataResponse((V) entity);
        }
    }

    public HomePresenter(Object v) {
        super(v);
    }

    /**
     * 获取首页数据 (sites, suggestions) for the user id, "" when logged out.
     */
    public void getHomeData(Context context, Class clazz, String userId) {
        StringBuilder urlBuilder = new StringBuilder()
                // API URL
                .append(context.getResources().getString(R.string.api_url2))
                // API
                .append("/home/getHomeData");
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        // 发送GET请求
        httpEntity.sendGet(context, urlBuilder, params, "/home/getHomeData", clazz, null);
    }
}
