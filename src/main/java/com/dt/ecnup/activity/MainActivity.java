package com.dt.ecnup.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dt.ecnup.controllers.CustomerMsgCheckController;
import com.dt.ecnup.controllers.SocialLogonController;
import com.dt.ecnup.request.CustomerMsgCheckRequest;
import com.dt.ecnup.request.SocialLogonRequest;
import com.dt.ecnup.sinaweibo.WeiBoHelper;
import com.dt.ecnup.utils.DtApplication;
import com.dt.ecnup.utils.SP_AppStatus;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;

@SuppressWarnings("ALL")
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final int SCANNING_REQUEST_CODE = 1;
    
    private static final int SHAIXUAN_KEYWORDPAGE = 1000;
    private static final int LISTITEM_SELECTED = 2000;
    private Button mBtnLeft, mBtnMiddle, mBtnRight;
    private ImageView mLeftImgView, mMiddleImgView, mRightImgView;
    private IndexFragment mIndexFragment = null;
    private MineFragment mMineFragment = null;
    private FragmentManager fragmentManager;
    private int Current_bottomTag = 0;
    private ProgressDialog pd = null;
    private ImageView mBgMsgCount;
    private TextView mTxtMsgCount;
    
    private WeiBoHelper weiBoHelper;
    private SocialLogonController mSocialLogonController;
    private CustomerMsgCheckController mCustomerMsgCheckController;
    int mMsgCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        initViews();
        if (fragmentManager == null) {
            fragmentManager = getFragmentManager();
        }
        if (savedInstanceState != null) {
            Current_bottomTag = savedInstanceState.getInt("Current_bottomTag", 0);
            mMineFragment = (MineFragment) getFragmentManager().getFragment(savedInstanceState, "stored_minefragment");
            mIndexFragment = (IndexFragment) getFragmentManager()
                    .getFragment(savedInstanceState, "stored_indexfragment");
        }
        setTabSelection(Current_bottomTag);
        mBtnLeft.setBackgroundResource(R.drawable.bg_barbtn_side_s);
        mBtnRight.setBackgroundResource(R.drawable.style_btn_bar_weibologin);
        weiBoHelper = new WeiBoHelper(this);
     // 登录状态为第三方登录模式
        if (!TextUtils.isEmpty(SP_AppStatus.getSocialId())
                && !TextUtils.isEmpty(SP_AppStatus.getAuthorizeId())) {
            DtApplication.getNickname(MainActivity.this);
        }
        mCustomerMsgCheckController = new CustomerMsgCheckController();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Current_bottomTag", Current_bottomTag);
        if (mIndexFragment != null) {
            getFragmentManager().putFragment(outState, "stored_indexfragment", mIndexFragment);
        }
        if (mMineFragment != null) {
            getFragmentManager().putFragment(outState, "stored_minefragment", mMineFragment);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        Current_bottomTag = savedState.getInt("Current_bottomTag");
        mMineFragment = (MineFragment) getFragmentManager().getFragment(savedState, "stored_minefragment");
        mIndexFragment = (IndexFragment) getFragmentManager().getFragment(savedState, "stored_indexfragment");
    }

    private void updateBottomBtnSytle() {
    	if (TextUtils.isEmpty(SP_AppStatus.getUserId())) {
            setTabSelection(0);
            mLeftImgView.setImageResource(R.drawable.img_bar_login);
            mMiddleImgView.setImageResource(R.drawable.img_bar_register);
            mRightImgView.setImageResource(R.drawable.img_bar_weibologin);
            mBtnLeft.setBackgroundResource(R.drawable.style_btn_bar_login);
            mBtnMiddle.setBackgroundResource(R.drawable.style_btn_bar_register);
            mBtnRight.setBackgroundResource(R.drawable.style_btn_bar_weibologin);
        }
    	else {
            mLeftImgView.setImageResource(R.drawable.img_bar_res);
            mMiddleImgView.setImageResource(R.drawable.img_bar_code);
            mRightImgView.setImageResource(R.drawable.img_bar_mine);
            mBtnMiddle.setBackgroundResource(R.drawable.style_btn_bar_green);
            if (Current_bottomTag == 0) {
				mBtnLeft.setBackgroundResource(R.drawable.bg_barbtn_side_s);
				mBtnRight.setBackgroundResource(R.drawable.style_btn_bar_weibologin);
			} else if (Current_bottomTag == 2) {
				mBtnLeft.setBackgroundResource(R.drawable.style_btn_bar_login);
				mBtnRight.setBackgroundResource(R.drawable.bg_barbtn_side_s);
			} else {
				mBtnLeft.setBackgroundResource(R.drawable.style_btn_bar_login);
				mBtnRight.setBackgroundResource(R.drawable.style_btn_bar_weibologin);
			}
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBottomBtnSytle();
        if (!TextUtils.isEmpty(SP_AppStatus.getUserId())) {
            mCustomerMsgCheckController.sendMsgCheck(new msgCheckUpdateView());
        }
        else {
            mMsgCount = 0;
            updateMsgCount(mMsgCount);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissPd();
        if (mSocialLogonController != null) {
            mSocialLogonController.cancelAllTasks();
        }
        if (mCustomerMsgCheckController != null) {
            mCustomerMsgCheckController.cancelAllTasks();
        }
    }

    private void initViews() {
        mBtnLeft = (Button) findViewById(R.id.bottom_btn_1);
        mLeftImgView = (ImageView) findViewById(R.id.bottom_btnimg_1);
        mBtnMiddle = (Button) findViewById(R.id.bottom_btn_2);
        mMiddleImgView = (ImageView) findViewById(R.id.bottom_btnimg_2);
        mBtnRight = (Button) findViewById(R.id.bottom_btn_3);
        mRightImgView = (ImageView) findViewById(R.id.bottom_btnimg_3);
        mBtnLeft.setOnClickListener(this);
        mBtnMiddle.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        
        mBgMsgCount = (ImageView) findViewById(R.id.img_newmsg);
        mTxtMsgCount = (TextView) findViewById(R.id.txt_msg_count);
        mBgMsgCount.setVisibility(View.INVISIBLE);
        mTxtMsgCount.setVisibility(View.INVISIBLE);
        mTxtMsgCount.setText("0");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_btn_1:
                   if (TextUtils.isEmpty(SP_AppStatus.getUserId())) {
                       Intent intent = new Intent(this, LoginActivity.class);
                       startActivity(intent);
                   }
                   else {
                       setTabSelection(0);
                       mBtnLeft.setBackgroundResource(R.drawable.bg_barbtn_side_s);
                       mBtnRight.setBackgroundResource(R.drawable.style_btn_bar_weibologin);
                   }
                break;
            case R.id.bottom_btn_2:
            	if (TextUtils.isEmpty(SP_AppStatus.getUserId())) {
                       Intent intent = new Intent(this, RegisterActivity.class);
                       startActivity(intent);
                   }
                else {
                    Intent intent = new Intent();
                    intent.setClass(this, MipcaActivityCapture.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, SCANNING_REQUEST_CODE);
                }
                break;
            case R.id.bottom_btn_3:
                if (TextUtils.isEmpty(SP_AppStatus.getUserId())) {
                    weiBoHelper.authorize(new MyAuthDialogListener(this));
                }
                else {
                    setTabSelection(2);
                    mBtnLeft.setBackgroundResource(R.drawable.style_btn_bar_login);
                    mBtnRight.setBackgroundResource(R.drawable.bg_barbtn_side_s);
                }
                break;
            default:
                break;
        }
    }

    private void setTabSelection(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        Current_bottomTag = index;
        switch (index) {
            case 0:
                if (mIndexFragment == null) {
                    mIndexFragment = new IndexFragment();
                    transaction.add(R.id.content, mIndexFragment);
                } 
                else {
                    transaction.show(mIndexFragment);
                }
                break;
            case 2:
            	if (mMineFragment == null) {
                    mMineFragment = new MineFragment(mMsgCount);
                    transaction.add(R.id.content, mMineFragment);
                } 
                else {
                    transaction.show(mMineFragment);
                    // a fragment restored in onCreate has no views yet; its own onResume fills them
                    if (mMineFragment.getView() != null) {
                        mMineFragment.refreshThirdPartyInfo();
                        mMineFragment.updateShowNewMsg(mMsgCount);
                    }
                }
                break;
            default:
                break;
        }
        transaction.commit();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (mIndexFragment != null) {
            transaction.hide(mIndexFragment);
        }
        if (mMineFragment != null) {
            transaction.hide(mMineFragment);
        }
    }

    class MyAuthDialogListener extends WeiBoHelper.AuthListener {
    	private Activity activity;
        public MyAuthDialogListener(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void onCompleteProcess(Bundle values, String authCode) {
            if (mSocialLogonController == null) {
                mSocialLogonController = new SocialLogonController();
            }
            pd = ProgressDialog.show(MainActivity.this, "操作提示", "数据提交中,请稍候...");
            pd.setCancelable(true);
            pd.setIndeterminate(false);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mSocialLogonController.cancelSocialLogon();
                }
            });
            mSocialLogonController.sendSocialLogon(new sinaLogonUpdateView(), authCode, "新浪微博");
        }

        @Override
        public void onErrorProcess(Throwable t) {
            String mess = t.getMessage();
            
            if(mess==null){
                mess = "授权失败";    
            }
            Toast.makeText(activity, mess,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelProcess() {
        }
    }


    class msgCheckUpdateView extends BaseController.CommonUpdateViewAsyncCallback<CustomerMsgCheckRequest> {

        @Override
        public void onPostExecute(CustomerMsgCheckRequest result) {
            mMsgCount = result.getReadCount();
            updateMsgCount(mMsgCount);
        }

        @Override
        public void onException(IException ie) {
            showErrorToast(ie);
        }
    }
    
    class sinaLogonUpdateView extends BaseController.CommonUpdateViewAsyncCallback<SocialLogonRequest> {

        @Override
        public void onPostExecute(SocialLogonRequest result) {
            updateBottomBtnSytle();
            dismissPd();
            SP_AppStatus.setAuthorizeName("新浪微博");
            SP_AppStatus.setAuthorizeId("sinaweibo");
            DtApplication.getNickname(MainActivity.this);
        }

        @Override
        public void onException(IException ie) {
            dismissPd();
            showErrorToast(ie);
        }
    }

    private void dismissPd() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }
    
    private void updateMsgCount(int newcount) {
        if (newcount > 0) {
            if (newcount > 99) {
                newcount = 99;
            }
            mBgMsgCount.setVisibility(View.VISIBLE);
            mTxtMsgCount.setVisibility(View.VISIBLE);
            mTxtMsgCount.setText(String.valueOf(newcount));
        }
        else {
            mBgMsgCount.setVisibility(View.INVISIBLE);
            mTxtMsgCount.setVisibility(View.INVISIBLE);
            mTxtMsgCount.setText("0");
        }
        
        if (mMineFragment != null) {
            mMineFragment.updateShowNewMsg(newcount);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNING_REQUEST_CODE:
                break;
            case SHAIXUAN_KEYWORDPAGE:
            case LISTITEM_SELECTED:
            	mIndexFragment.fakeonActivityResult(requestCode, resultCode, data);
            	break;
            default:
            	if (weiBoHelper != null) {
                    weiBoHelper.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this)
                    .setTitle("确定要退出华师微视?")
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DtApplication.exitApp();
                            MainActivity.this.finish();
                        }
                    }).setNegativeButton("取消", null).create().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
