/*
 * Logs in to the storage, asks it for its device list and hands the outcome to the listener.
 * doInBackground wraps doBackgroundProcess so that any exception becomes a false result.
 * onPostExecute then closes the progress dialog and passes the result, mErrorCode and mResultList
 * to the listener.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.task.list;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.SmaphoBackup.facade.StorageAccessFacade;
import jp.co.belviren.WebAccess.SmaphoBackup.listener.FolderSeekListener;
import jp.co.belviren.WebAccess.SmaphoBackup.manager.LoginManager;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.Storage.data.pogoplug.Device;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class CloudStorDevicesListTask extends StorageContentsListTask {

    private static final String TAG = "CloudStorDevicesListTask";

    /**
     * Holds the devices from a successful query; it stays null when a login failure, a failed
     * request or cancellation ends the run.
     */
    protected ArrayList<Device> mResultList;

    public CloudStorDevicesListTask(FolderSeekListener listener, StorageCommon sCommon, String folderPath) {
		super(listener, sCommon, folderPath);
	}


    @Override
	protected Boolean doInBackground(Void... arg0) {
        Boolean ret = false;
        try {
        	// Reset before the work, so a run that fails without setting its own code reports -1.
        	mErrorCode = -1;
        	ret = doBackgroundProcess();
        } catch (Exception e) {
        	ret = false;
        }
        
        return ret;
	}


    /**
     * Leaves one of these error codes for the listener: -1 after a login failure, the HTTP
     * response code when the device request fails, or -6 when cancelled after the request.
     */
    private boolean doBackgroundProcess(){
    	boolean ret = false;
    	
        StorageAccessProtocolFactory fac = new StorageAccessProtocolFactory();
    	Protocol protocol = fac.createProtocol(mStorageCommon.getStorageType(), mStorageCommon);
        LoginManager loginManager = new LoginManager(mActivity, mStorageCommon, protocol);
    	boolean loginResult = loginManager.login();
        if (!loginResult){
        	LogUtil.w(TAG, "ログイン失敗");
        }
        else{
        	mErrorCode = -1;

        	if(mStorageCommon!=null){
            	LogUtil.i(TAG, "Cloudstor=" +mStorageCommon.getShowName()+":");
            }
        	StorageAccessFacade saFacade = new StorageAccessFacade(protocol, mStorageCommon);
            CommandResponse ret_command = saFacade.findDeviceListOnCloudstor(mStorageCommon.getStorageType());
            if (!ret_command.isHttpOK()){
            	mErrorCode = ret_command.getResponseCode();
            }else{
	        	//処理の中断を許可する
	    	    if (isCancelled()) {
	    	    	LogUtil.w(TAG, "canceled : after setNas");
	    	    	mErrorCode = -6;
	    	    }
	    	    else{
	    	    	// The response's extra payload is cast to a device list, and logout happens
	    	    	// only on this success path.
	    	    	mResultList = (ArrayList<Device>) ret_command.mExtra;
	    	    	loginManager.logout();
	    	    	ret = true;
	    	    }
            }
        }
    	
    	return ret;
    }
    
    
	@Override
	protected void onPostExecute(final Boolean result) {
		LogUtil.i(TAG, "PostExecute");

		mProgressDialog.dismiss();
		mListener.resultListener(result, mErrorCode, mResultList);
	}
	
}
