/*
 * Plain holder for telephony details, filled by PhoneInfoCollector and read by Statistics when
 * building report parameters. Each field has a getter and setter. toString does not list the
 * fields by hand but finds them by reflection and calls a getter for each one by name.
 */
package com.mirovik.star.filemanager.analytics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class PhoneInfo {
    /**
     * PhoneInfoCollector leaves this unset. Statistics.initDeviceId fills it with a device id when
     * it is empty.
     */
    private String phoneNumber;
    private String deviceId;
    private String operatorName;
    private String operator;
    private String simOperator;
    private String simCountry;
    private String networkType;
    private String phoneType;

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final String getSimOperator() {
        return simOperator;
    }

    public final void setSimOperator(String simOperator) {
        this.simOperator = simOperator;
    }

    public final String getOperatorName() {
        return operatorName;
    }

    public final void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public final String getOperator() {
        return operator;
    }

    public final void setOperator(String operator) {
        this.operator = operator;
    }

    public final String getSimCountry() {
        return simCountry;
    }

    public final void setSimCountry(String simCountry) {
        this.simCountry = simCountry;
    }

    public final String getNetworkType() {
        return networkType;
    }

    public final void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public final String getPhoneType() {
        return phoneType;
    }

    public final void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    /**
     * Loops over the declared fields and, through reflection, invokes a public method named "get"
     * followed by the raw field name, appending one "name: value" line for each. Any exception
     * ends the loop, and the text gathered so far is returned, which may be empty.
     */
    public final String toString() {
        String info = "";
        try {
            Class c = getClass();
            Field[] fields = c.getDeclaredFields();
            for (Field field : fields) {
                Method method = c.getMethod("get" + field.getName());
                info += field.getName() + ": " + (String) method.invoke(this);
                info += "\n";
            }
        } catch (Exception e) {
        }
        return info;
    }
}
