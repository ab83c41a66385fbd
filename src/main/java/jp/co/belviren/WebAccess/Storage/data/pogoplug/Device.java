/*
 * Holds one device's name, id, account and list of services, with an index marking the current
 * service. Callers find a service's position with getService, pass it to setCurrentService, then
 * read it back through getCurrentService.
 */
package jp.co.belviren.WebAccess.Storage.data.pogoplug;

import android.util.Log;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.Storage.data.Service;

public class Device {

	private final String TAG = "Device";

	public ArrayList<Service> mServiceList = new ArrayList<Service>();
	/**
	 * Starts at 0, so getCurrentService throws IndexOutOfBoundsException while the list is empty.
	 * setCurrentService does not check the range either.
	 */
	private int mCurrentServiceIndex = 0;
	private String mDeviceName;
	private String mDeviceId;
	private CloudStor mAccount;

	public Device(String deviceName, String deviceId, ArrayList<Service> services) {
		mDeviceName = deviceName;
		mDeviceId = deviceId;
		mServiceList = services;
	}

	/**
	 * This form keeps the field's initial empty list. The other form leaves the account null.
	 */
	public Device(String deviceName, String deviceId, CloudStor account) {
		mDeviceName = deviceName;
		mDeviceId = deviceId;
		mAccount = account;
	}

	public String getDeviceName() {
		Log.d(TAG, "getDeviceName() call.");
		return mDeviceName;
	}

	public String getDeviceId() {
		Log.d(TAG, "getDeviceId() call.");
		return mDeviceId;
	}

	public CloudStor getAccount() {
		Log.d(TAG, "getAccount() call.");
		return mAccount;
	}

	public Service getCurrentService() {
		Log.d(TAG, "getServiceId() call");
		return mServiceList.get(mCurrentServiceIndex);
	}

	public ArrayList<Service> getAllSerivces() {

		Log.d(TAG, "getAllSerivces : " + mServiceList.size());
		return mServiceList;
	}

	public void setCurrentService(int serviceIndex) {
		Log.d(TAG, "setCurrentServiceId (" + serviceIndex + ") call");
		mCurrentServiceIndex = serviceIndex;
	}

	/**
	 * Returns the matching position, or -1 when nothing matches. The loop never stops early, so
	 * the last match wins: ids [a, b, a] with "a" give 2. A null id throws.
	 */
	public int getService(String id) {
		int index = -1;

		for ( int i=0; i< mServiceList.size(); ++i ) {
			if ( id.equals(mServiceList.get(i).getServiceId())) {
				index = i;
			}
		}
		return index;
	}

}
