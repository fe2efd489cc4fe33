/*
 * Turns framework IException subclasses into a user-facing message and error code, and shows them
 * as short toasts using the context given at construction. getErrorInfo takes the message either
 * from string resources or from the exception itself. showErrorToast displays only the message
 * part.
 */
package com.dt.ecnup.utils;

import android.content.Context;
import android.widget.Toast;

import com.dt.ecnup.activity.R;

import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.NetworkException;
import net.pridera.framework.exception.NoNetworkException;
import net.pridera.framework.exception.ServerException;
import net.pridera.framework.exception.TimeoutException;

/**
 * 视图的处理辅助类，处理视图的异常。
 */
public class ViewHelper {
	
	private Context mContext = null;
	
	public ViewHelper(Context context) {
		mContext = context;
	}
	
	/**
	 * 返回错误信息
	 * @param ie
	 * @return 0: errorMsg 1: errCode
	 */
	public String[] getErrorInfo(IException ie) {
		String errorMsg = null;
		String errCode = null;
		
		// The resource strings are read before the null check, so the context must be valid even
		// when the exception is null.
		String timeoutExceptionMsg = mContext.getString(R.string.err_request_timeout);
		String networkExceptionMsg = mContext.getString(R.string.err_server_error);
		String noNetworkExceptionMsg = mContext.getString(R.string.comm_no_internet);
		
		if (ie == null) {
			return null;
		}
		// Order matters: NoNetworkException, JsonServerException and ServerException all extend
		// NetworkException, and JsonServerException extends ServerException. Each subclass is
		// therefore tested before its parent, or it would fall into the broader branch.
		if (ie instanceof NoNetworkException) {//捕获
			errorMsg = noNetworkExceptionMsg;
			errCode = "";
		} else if(ie instanceof JsonServerException){//返回，解析错误
			errorMsg = networkExceptionMsg;
			errCode = "";
		} else if(ie instanceof ServerException){//服务器错误
			errorMsg = ie.getMessage();
			errCode = ((ServerException) ie).getErrorCode();
		} else if(ie instanceof TimeoutException) {//超时
			// A timeout leaves errCode null, and any other IException type leaves both entries
			// null.
			errorMsg = timeoutExceptionMsg;
		} else if(ie instanceof NetworkException) {//网络
			errorMsg = networkExceptionMsg;
			errCode = ((NetworkException) ie).getErrorCode();
		}
		return new String[] {errorMsg, errCode};
	}
	//错误提示
	public void showErrorToast(IException ie) {
		String[] errors = getErrorInfo(ie);
		String errorMsg = errors[0];
		// A null message means the exception type was not recognised, so no toast appears.
		if (errorMsg != null) {
			Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}
	//各种提示消息
	public void showMsgToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
}
