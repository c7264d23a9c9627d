package com.belritra.sixbuses.presenter.setting;

import com.kcode.lib.presenter.base.KyoBaseView;

/**
 * 设置界面(开关设置).
 */
public interface SettingView<R> extends KyoBaseView {
    /**
     * 获取用户信息开关
     * */
    void onGetSwitchInfo(R model);

    /**
     * 更新成人开关
     * */
    void onUpdateAdultSwitch(R model);
}
