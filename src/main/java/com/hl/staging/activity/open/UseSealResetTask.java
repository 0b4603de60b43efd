package com.hl.staging.activity.open;

import com.hl.staging.constants.ErrorConstant;
import com.hl.staging.entity.Result;
import com.hl.staging.utils.CMDHelp;

/**
 * Sends the reset command, waits briefly, then on the UI thread closes the progress dialog and
 * re-enables the UI on a success code or asks for another reset.
 */
class UseSealResetTask implements Runnable {

    final UseSealResetClickListener listener;

    UseSealResetTask(UseSealResetClickListener o) {
        listener = o;
    }

    @Override
    public void run() {

        Result result = CMDHelp.CMD_REST();
        try {
            // The 500 ms pause delays closing the dialog after the command returns, and an
            // interrupt only cuts the pause short.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        listener.owner.runOnUiThread(() -> {
            listener.owner.progressDialog.dismiss();
            if (result.getCode().equals(ErrorConstant.SUCCESS.getValue())){
                listener.owner.showToast("复位正常,请点击用印按钮，继续用印");
                listener.owner.setEnableUI();
            } else {
                listener.owner.showToast("安全门复位失败啦~请重新复位");
            }
        });
    }
}
