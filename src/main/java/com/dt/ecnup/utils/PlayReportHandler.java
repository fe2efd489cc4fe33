/*
 * Sends one play-time report to the server per call and ignores the reply.
 */
package com.dt.ecnup.utils;

import com.dt.ecnup.controllers.CustomerPlayReportController;
import com.dt.ecnup.models.ListEntity;
import com.dt.ecnup.request.CustomerPlayReportRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;

//负责向服务器发送打点信息
public class PlayReportHandler {

	private CustomerPlayReportController mCustomerPlayReportController = null;

	/**
	 * The controller is created on the first call and reused afterwards, and aListInfo must not be
	 * null. Numbers are sent as decimal strings, so a source of 2 and a count of 30 become "2" and
	 * "30". The social id comes from SP_AppStatus and is "" when none is stored.
	 */
	public void reportPlayTimeCount(int aSource, ListEntity aListInfo, int aPlayTimeCount){		
		if(mCustomerPlayReportController == null) {
			mCustomerPlayReportController = new CustomerPlayReportController();
		}
		mCustomerPlayReportController.sendPlayReport(new UpdatePlayReportView(),
								SP_AppStatus.getSocialId(), String.valueOf(aListInfo.getQrId()),
								aListInfo.getResourceId(), String.valueOf(aSource),
								aListInfo.getBookId(), String.valueOf(aPlayTimeCount));

	}


	/**
	 * Both success and failure are ignored, so a failed report is not retried here.
	 */
	class UpdatePlayReportView extends BaseController.CommonUpdateViewAsyncCallback<CustomerPlayReportRequest> {
						
			@Override
			public void onPostExecute(CustomerPlayReportRequest result) {			
			}
			
			@Override
			public void onException(IException ie) {}
	}

	
}
