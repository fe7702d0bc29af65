/*
 * Plain holder whose field names are used as carrier column names by APNUtil.addAPN.
 */
package com.brivitro.telephone;

public class APN {
    public String name, apn, type, mcc, mnc, numeric;
    public String user, server, password, mmsproxy, mmsport, mmsc, proxy, port, authtype;
    public String current;
}
