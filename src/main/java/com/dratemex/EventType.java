package com.dratemex;

/**
 * "ret" codes of the JS callbacks. Each value is distinct, so JS can tell every event apart.
 */
public class EventType {
    public static final int InitSdkSuccess = 1;
    public static final int InitSdkFail = 2;
    public static final int LoginSuccess = 3;
    public static final int LoginFail = 4;
    public static final int LoginCancel = 5;
    public static final int SwitchAccountSuccess = 6;
    public static final int PaySuccess = 7;
    public static final int PayCancel = 8;
    public static final int LogoutSuccess = 9;
    public static final int GetProductListSuccess = 10;
    public static final int GetProductListFail = 11;
}
