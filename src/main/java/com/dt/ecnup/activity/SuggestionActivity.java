/*
 * Lets the user type feedback and submit it: a click on send trims and checks the text, opens a
 * cancelable progress dialog, then hands the text and the stored social id to
 * CustomerSuggestController with an UpdateSuggestView callback. The callback closes the dialog and
 * either finishes the screen after a success toast or shows the error. Cancelling the dialog
 * cancels the request, and onDestroy cancels any tasks still running.
 */
package com.dt.ecnup.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dt.ecnup.controllers.CustomerSuggestController;
import com.dt.ecnup.request.CustomerSuggestRequest;
import com.dt.ecnup.utils.SP_AppStatus;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;

public class SuggestionActivity extends BaseActivity implements View.OnClickListener {
    private Button mBtnBack = null;
    private Button mBtnSend = null;
    private EditText mEditSuggestion = null;
    /**
     * Created anew for each send and null until the first send, which is why onDestroy checks it
     * before cancelling.
     */
    private CustomerSuggestController mCustomerSuggestController = null;
    private ProgressDialog pd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);

        mEditSuggestion = (EditText) findViewById(R.id.info_suggestion);
        ((TextView) findViewById(R.id.comm_txt_title)).setText("意见反馈");
        mBtnBack = (Button) findViewById(R.id.comm_btn_left);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnBack.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
    }

    protected void onDestroy() {
        super.onDestroy();

        if (mCustomerSuggestController != null) {
            mCustomerSuggestController.cancelAllTasks();
        }
    }

    /**
     * Rejects text that is empty after trimming, so a message of only spaces is never sent; shows
     * a toast and returns false instead.
     */
    private boolean checkInput() {
        boolean result = true;

        if (TextUtils.isEmpty(mEditSuggestion.getText().toString().trim())) {
            showMsgToast("请输入意见后再次发送");
            result = false;
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_send:
            if (checkInput()) {
                // The dialog opens before the controller is assigned; its cancel listener reads
                // the field only when cancelled, by which time the next lines have stored the new
                // controller.
                startPd("操作提示", "提交数据中,请稍候...");
                mCustomerSuggestController = new CustomerSuggestController();
                mCustomerSuggestController.sendSuggest(new UpdateSuggestView(),
                        SP_AppStatus.getSocialId(), mEditSuggestion.getText().toString().trim());
            }
            break;

        case R.id.comm_btn_left:
            finish();
            break;

        default:
            break;

        }
    }

    /**
     * Both outcomes dismiss the progress dialog first, so the dialog does not stay open after the
     * request ends.
     */
    class UpdateSuggestView extends BaseController.CommonUpdateViewAsyncCallback<CustomerSuggestRequest> {
        @Override
        public void onPostExecute(CustomerSuggestRequest result) {
            dismissPd();
            showMsgToast("反馈意见提交成功");
            finish();
        }

        @Override
        public void onException(IException ie) {
            dismissPd();
            showErrorToast(ie);
        }
    }

    private void startPd(String title, String message) {
        pd = ProgressDialog.show(SuggestionActivity.this, title, message);
        pd.setCancelable(true);
        pd.setIndeterminate(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mCustomerSuggestController.cancelSuggest();
            }
        });
    }

    private void dismissPd() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }
}
