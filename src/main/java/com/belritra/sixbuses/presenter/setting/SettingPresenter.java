/*
 * Sends the user-switch requests for the settings screen and routes the replies back. Each request
 * method builds its URL from the api_url2 resource plus an endpoint path, then calls the inherited
 * httpEntity with that same path as a tag. onDataResponse switches on entity.getApi() over those
 * path literals to pick the SettingView callback.
 */
package com.belritra.sixbuses.presenter.setting;

import android.content.Context;

import com.belritra.sixbuses.R;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.presenter.base.KyoBasePresenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置 Presenter.
 */
public class SettingPresenter<V> extends KyoBasePresenter {
    @Override
    public void onDataResponse(int arg, ResponseBean entity) {
        // A reply is dropped when the inherited view field is not a SettingView, and an api string
        // with no matching case is ignored.
        if (view instanceof SettingView) {
            switch (entity.getApi()) {
                // The (V) casts are unchecked and erased, so no type check happens here, and a
                // wrong V fails later inside the view's code.
                case "/common/userSwitch":
                    ((SettingView<V>) view).onGetSwitchInfo((V)entity);
                    break;
                case "/common/setUserSwitch":
                    ((SettingView<V>) view).onUpdateAdultSwitch((V) entity);
                    break;
            }
        }
    }

    public SettingPresenter(Object v) {
        super(v);
    }

    /**
     * 获取用户成人开关信息
     * */
    public void getUserSwitchInfo(Context context,Class clazz,String id){
        // Any exception while building or sending is printed and swallowed, so a failed call
        // reports nothing back to the caller.
        try{
            StringBuilder urlBuilder = new StringBuilder()
                    // API URL
                    .append(context.getResources().getString(R.string.api_url2))
                    // API
                    .append("/common/userSwitch");
            Map<String, String> params = new HashMap<>();
            params.put("user_id",id);
            // 发送GET请求
            httpEntity.sendGet(context, urlBuilder, params, "/common/userSwitch", clazz,null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void updateUserSwitchInfo(Context context,Class clazz,String id,String isOpen){
        try{
            StringBuilder urlBuilder = new StringBuilder()
                    // API URL
                    .append(context.getResources().getString(R.string.api_url2))
                    // API
                    .append("/common/setUserSwitch");
            // The body is a JSON object rather than a form, and JSONObject.put declares a checked
            // JSONException, which the surrounding catch absorbs.
            JSONObject params = new JSONObject();
            JSONObject root = new JSONObject();
            params.put("user_id",id);
            params.put("option_key","home_adult");
            // isOpen is sent exactly as the given string, so "1" stays "1".
            params.put("option_value",isOpen);
            httpEntity.sendPost(context, urlBuilder, params, "/common/setUserSwitch", clazz,null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
