/*
 * Empty activity whose view lookup and setup hooks do nothing.
 */
package com.example.qebb.usercenter.activity;

import com.example.qebb.base.BaseActivity;

public class CoreRuleActivity extends BaseActivity {

    @Override
    protected void findViewById() {
    }

    @Override
    protected void initView() {
    }
}
