package com.mirovik.star.filemanager.analytics;

import java.lang.reflect.Field;

/**
 * Holds build.prop values filled in by DeviceInfoReader. Any field may be null when its property
 * is absent from the file.
 */
public final class DeviceInfo {

	private String sdkVersion;
	private String releaseVersion;
	private String manufacturer;
	

	private String buildId;
	private String model;

	private String brand;
	private String productName;
	private String device;
	private String board;
	private String cpuAbi;
	private String cpuAbi2;
	private String platform;
	private String buildDescription;
	private String productVersion;
	
	public DeviceInfo() {
	}

	public String getReleaseVersion() {
		return releaseVersion;
	}

	public void setBuildId(String buildId) {
		this.buildId = buildId;
	}

	public String getModel() {
		return model;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setReleaseVersion(String releaseVersion) {
		this.releaseVersion = releaseVersion;
	}


	public void setModel(String model) {
		this.model = model;
	}
	
	
	/** Set the brand of the product. */
	public void setBrand(String brand) {
		this.brand = brand;
	}
	
	/** Set the name of the overall product. */
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	/** Set the name of the device. */
	public void setDevice(String device) {
		this.device = device;
	}
	
	/** Set the name of the underlying board. */
	public void setBoard(String board) {
		this.board = board;
	}
	
	/** Set the name of the instruction set (CPU type + ABI convention). */
	public void setCpuAbi(String cpuAbi) {
		this.cpuAbi = cpuAbi;
	}
	
	/** Set the name of the second instruction set (CPU type + ABI convention). */
	public void setCpuAbi2(String cpuAbi2) {
		this.cpuAbi2 = cpuAbi2;
	}
	
	/** Set the manufacturer of the product/hardware. */
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	
	/** Set the name of the board platform. */
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	
	/**
	 * Set the extended description of the build.
	 */
	public void setBuildDescription(String buildDescription) {
		this.buildDescription = buildDescription;
	}
	/**
	 * Set the product version string.
	 */
	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}
	
	/**
	 * Builds one "name: value" line per declared field, in declaration order. Each value is read
	 * from the field itself and must be a String. At the first field that cannot be read this way,
	 * the lines built so far are returned.
	 */
	@Override
	public String toString() {
		String result = "";
		try {
			Class<DeviceInfo> c = (Class<DeviceInfo>) this.getClass();
			Field[] fs = c.getDeclaredFields();
			for (Field f : fs) {
				String key = f.getName();
				String value = (String) f.get(this);
				result += (key + ": " + value);
				result += "\n";
			}
		} catch (Exception e) {
			return result;
		}
		return result;

	}
	
}
