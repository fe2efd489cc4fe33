/*
 * Announces this device to the server by registering it when no device id is stored, or logging it
 * in otherwise, and then acts on the config entries the server sends back. Both callbacks save the
 * returned device id only if none is stored yet, then pass the entry list to checkUpdateInfo.
 * Entry id 1 sets a refresh flag and stores a download path. Ids 2 and 3 request knowledge or
 * grade config for the given version, and their callbacks save the version that comes back.
 * Failures in these callbacks are ignored, apart from a printed trace for knowledge config.
 */
package com.dt.ecnup.utils;

import android.text.TextUtils;

import com.dt.ecnup.controllers.ConfigGradesController;
import com.dt.ecnup.controllers.ConfigKnowledgesController;
import com.dt.ecnup.controllers.DeviceLoginController;
import com.dt.ecnup.controllers.DeviceRegisterController;
import com.dt.ecnup.models.ConfigInfoEntity;
import com.dt.ecnup.request.ConfigGradesRequest;
import com.dt.ecnup.request.ConfigKnowledgesRequest;
import com.dt.ecnup.request.DeviceLogonRequest;
import com.dt.ecnup.request.DeviceRequest;

import java.util.ArrayList;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;

//负责向服务器通告登录或注册，并处理返回的配置更新信息
public class DeviceLogonHandler {

	/**
	 * Created on the first call that needs it and reused by later calls to UploadDeviceInfo.
	 */
	private DeviceRegisterController mDeviceRegisterController = null;
	private DeviceLoginController mDeviceLoginController = null;
	
	/**
	 * Replaced by a new instance for each matching config entry, so only the latest request's
	 * controller is held.
	 */
	private ConfigGradesController mConfigGradesController = null;
	private ConfigKnowledgesController mConfigKnowledgesController = null;
		
	/**
	 * Chooses between the two requests by the stored device id, where a null or empty value both
	 * count as missing.
	 */
	public void UploadDeviceInfo(){
		
		String deviceid = SP_AppStatus.getDeviceId();
		if(TextUtils.isEmpty(deviceid)){
			if(mDeviceRegisterController==null)
			{
				mDeviceRegisterController = new DeviceRegisterController();	
			}
			mDeviceRegisterController.registerDevice(new UpdateRegisterView());
		}else{
			if(mDeviceLoginController==null)
			{
				mDeviceLoginController = new DeviceLoginController();	
			}
			mDeviceLoginController.loginDevice(new UpdateLoginView());
		}
	}
	
	class UpdateRegisterView extends BaseController.CommonUpdateViewAsyncCallback<DeviceRequest> {
			
		@Override
		public void onPostExecute(DeviceRequest result) {	
			String deviceid = SP_AppStatus.getDeviceId();
			// Checks again at reply time so that a device id already stored is never overwritten
			// by the response.
			if(TextUtils.isEmpty(deviceid)){
				SP_AppStatus.setDeviceId(result.mDeviceId);
			}			
			checkUpdateInfo(result.getConfigInfoEntityArray());
		}
		
		@Override
		public void onException(IException ie) {}
	}
	
	class UpdateLoginView extends BaseController.CommonUpdateViewAsyncCallback<DeviceLogonRequest> {
		
		@Override
		public void onPostExecute(DeviceLogonRequest result) {		
			String deviceid = SP_AppStatus.getDeviceId();
			if(TextUtils.isEmpty(deviceid)){
				SP_AppStatus.setDeviceId(result.mDeviceId);
			}						
			checkUpdateInfo(result.getConfigInfoEntityArray());
		}
		
		@Override
		public void onException(IException ie) {}
	}
	
	
	/**
	 * Handles entries in list order and does nothing for an empty list; the list must not be null,
	 * because size() is called on it first. Unknown config ids fall to the default case and are
	 * skipped.
	 */
	public void checkUpdateInfo(ArrayList<ConfigInfoEntity> configinfolist){
		
		int len = configinfolist.size();
		if(len > 0){				
			for (int i = 0; i < len; i++) {			
				ConfigInfoEntity infoitem=configinfolist.get(i);
				switch (infoitem.getConfigId()) {
				case 1:
					// The refresh flag and download path are stored together, and a later entry
					// with id 1 overwrites the path.
					SP_AppStatus.setNeedRefresh(true);
					SP_AppStatus.setDownloadPath(infoitem.getExtUrl());
						break;
				case 2:						
					// The version goes out as a decimal string, so a config version of 5 is sent
					// as "5"; two entries with id 2 send two separate requests.
					mConfigKnowledgesController = new ConfigKnowledgesController(0);
					mConfigKnowledgesController.sendConfigKnowledges(new UpdateKnowledgesList(), String.valueOf(infoitem.getConfigVer()));
					break;
				case 3:						
					mConfigGradesController =  new ConfigGradesController(0);
					mConfigGradesController.sendConfigGrades(new UpdateGradesList(), String.valueOf(infoitem.getConfigVer()));
					break;
				default:	
					break;
				}			
		    }
		}
	}
	
	
	class UpdateGradesList extends BaseController.CommonUpdateViewAsyncCallback<ConfigGradesRequest> {
					
		@Override
		public void onPostExecute(ConfigGradesRequest result) {	
			// Saves the version the server returned, not the one sent, as a decimal string in
			// SP_AppStatus.
			String ver = String.valueOf(result.getConfigGradeInfo().getConfigVer());
			SP_AppStatus.setConfigGradesVer(ver);
		}
		
		@Override
		public void onException(IException ie) {
		}
	}
	
	class UpdateKnowledgesList extends BaseController.CommonUpdateViewAsyncCallback<ConfigKnowledgesRequest> {
			
		@Override
		public void onPostExecute(ConfigKnowledgesRequest result) {	
			// Same as the grade case: the returned knowledge config version is written back as a
			// string.
			String ver = String.valueOf(result.getConfigKnowledgeInfo().getConfigVer());
			SP_AppStatus.setConfigKnowledgesVer(ver);
		}
		
		@Override
		public void onException(IException ie) {
			ie.printStackTrace();
		}
	}
	
	
}
