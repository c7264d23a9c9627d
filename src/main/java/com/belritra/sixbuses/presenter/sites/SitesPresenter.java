/*
 * Issues the add-site and site-detail requests and routes their replies to a SitesView. Each
 * method builds its URL from string resources plus an endpoint path and passes that path to the
 * inherited httpEntity as the request tag. onDataResponse switches on entity.getApi() over the
 * same literals to choose the callback.
 */
package com.belritra.sixbuses.presenter.sites;

import android.content.Context;

import com.belritra.sixbuses.R;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.presenter.base.KyoBasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 站点操作 Presenter.
 */
public class SitesPresenter<V> extends KyoBasePresenter {

    @Override
    public void onDataResponse(int arg, ResponseBean entity) {
        // Only a SitesView receives callbacks, and an unmatched api string passes through the
        // switch with no effect.
        if (view instanceof SitesView) {
            switch (entity.getApi()) {
                case "/addSite":
                    ((SitesView<V>) view).onAddedSites((V)entity);
                    break;
                case "/6buses/home/getDesc":
                    ((SitesView<V>) view).onSitesDetail((V) entity);
                    break;
            }
        }
    }

    public SitesPresenter(Object v) {
        super(v);
    }

    /**
     * 添加站点
     *
     * @param url     url
     * @param clazz   Class
     */
    public void addSite(Context context,String url, Class clazz) {
        StringBuilder urlBuilder = new StringBuilder()
                // API URL
                .append(context.getResources().getString(R.string.api_url2))
                // API
                .append("/addSite");

        Map<String, String> params = new HashMap<>();
        // The target url is sent as a form field named by the api_key_url resource, not as part of
        // the request URL.
        params.put(context.getResources().getString(R.string.api_key_url), url);
        // 发送POST请求
        httpEntity.sendPostByForm(context,urlBuilder, params, "/addSite", clazz,null);
    }

    /**
     * 站点详情接口
     * */
    public void getSiteDetail(Context context, int sitesId, Class clazz){
        // The detail request joins api_url and the level_2 segment, while addSite uses the
        // api_url2 base.
        StringBuilder urlBuilder = new StringBuilder()
                // API URL
                .append(context.getResources().getString(R.string.api_url))
                //   2 级 API
                .append(context.getResources().getString(R.string.level_2))
                // API
                .append("/6buses/home/getDesc");
        Map<String, String> params = new HashMap<>();
        // sitesId becomes text by concatenation, so 42 is sent as "42" under the api_key_page key.
        params.put(context.getResources().getString(R.string.api_key_page),""+sitesId);

        httpEntity.sendGetSpecial(context,urlBuilder, params, "/6buses/home/getDesc", clazz,null);
    }
}
