package com.lorneren.open;

/**
 * 初始化结果，交给 InitListener.onSuccess。The game reads no field of it.
 */
public class InitResult {
}
