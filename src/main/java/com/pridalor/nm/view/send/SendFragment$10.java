/*
 * Handles the reply to an address check for SendFragment: a valid address moves the fragment on to
 * its next view, and any other reply shows the address dialog.
 */
package com.pridalor.nm.view.send;

import com.pridalor.nm.model.rest.response.VerifyAddressResponse;
import com.pridalor.nm.rest.ServiceApiHelper;

class SendFragment$10 implements ServiceApiHelper.CallBack<VerifyAddressResponse> {
    final SendFragment this$0;

    SendFragment$10(SendFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public void onMsgReceive(VerifyAddressResponse response) {
        // Only a value of 1 counts as valid; the forward flag is set before the position advances
        // and the views are redrawn.
        if (response.getValid() == 1) {
            this.this$0.isGoingForward = true;
            this.this$0.currentViewPos += 1;
            this.this$0.displayViewsWithOrder();
        } else {
            this.this$0.showDialogForAddress(response);
        }
    }

    /**
     * Failures leave the fragment's state unchanged.
     */
    @Override
    public void onMsgFailure(String msg) {
    }

    @Override
    public void onHttpFailure() {
    }
}
