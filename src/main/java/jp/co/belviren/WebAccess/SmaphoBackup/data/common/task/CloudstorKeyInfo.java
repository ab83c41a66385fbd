/*
 * Holds a device identifier and a service identifier, fixed at construction and readable
 * afterwards only through the two getters.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.data.common.task;

public class CloudstorKeyInfo {

    private String mDeviceId;
    private String mServiceId;

    public CloudstorKeyInfo(String deviceId, String serviceId) {
        mDeviceId = deviceId;
        mServiceId = serviceId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getServiceId() {
        return mServiceId;
    }

}
