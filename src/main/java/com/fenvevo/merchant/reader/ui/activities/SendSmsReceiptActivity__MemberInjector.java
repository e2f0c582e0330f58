/*
 * Fills the SMS receipt activity's presenter and permission utilities from the scope, overwriting
 * whatever those fields held before. The activity's factory calls this just after construction.
 */
package com.fenvevo.merchant.reader.ui.activities;

import com.fenvevo.merchant.reader.presenter.SendSmsReceiptPresenter;
import com.fenvevo.merchant.reader.util.PermissionUtils;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class SendSmsReceiptActivity__MemberInjector implements MemberInjector<SendSmsReceiptActivity> {
    @Override
    public void inject(SendSmsReceiptActivity target, Scope scope) {
        target.sendSmsReceiptPresenter = scope.getInstance(SendSmsReceiptPresenter.class);
        target.permissionUtils = scope.getInstance(PermissionUtils.class);
    }

}
