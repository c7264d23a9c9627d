/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * the base of the app's presenters.
 */
package com.kcode.lib.presenter.base;

import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.utils.http.HttpEntity;

/**
 * Holds the view it reports to and an HttpEntity whose requests come back, on the main thread,
 * through onDataResponse with the api tag of the request.
 */
public abstract class KyoBasePresenter {

    protected Object view;
    protected HttpEntity httpEntity;

    public KyoBasePresenter(Object view) {
        this.view = view;
        this.httpEntity = new HttpEntity(this);
    }

    /**
     * One answer. arg is the HTTP status (-1 when no answer came); entity.getApi() is the tag the
     * request was sent with.
     */
    public abstract void onDataResponse(int arg, ResponseBean entity);
}
