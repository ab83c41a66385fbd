/*
 * Holds a fixed description of one service on a device: its name, service and device identifiers,
 * device name and a ServiceType. The constructor sets every field and only getters follow, so
 * values never change afterwards.
 */
package jp.co.belviren.WebAccess.Storage.data;

public class Service {
	private final String TAG = "Service";

	private String mServiceName;
	private String mServiceId;
	private String mDeviceId;
	private String mDeviceName;
	
	/**
	 * Separates file browsing from image, movie and music groupings.
	 */
	public enum ServiceType {
		FILE,
		IMAGE_TIME,
		MOVIE_TIME,
		MUSIC_CATEGORY,
		MUSIC_ARTISTS,
		MUSIC_SONGS,
		MUSIC_ALBUM,
		MUSIC_GENRE,
	};
	private ServiceType mServiceType;
	
	public Service(String serviceName, String serviceId, String deviceId, String deviceName, ServiceType type) {
		mServiceName = serviceName;
		mServiceId = serviceId;
		mDeviceId = deviceId;
		mDeviceName = deviceName;
		mServiceType = type;
	}
	
	public String getServiceId() {
		return mServiceId;
	}
	
	public String getServiceName() {
		return mServiceName;
	}
	
	public String getDeviceName() {
		return mDeviceName;
	}
	
	public ServiceType getServiceType() {
		return mServiceType;
	}
}
