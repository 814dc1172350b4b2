package com.lorneren.open;

/**
 * 通用结果。Only named as the payload type of LoggingChannel.notifyResult; no field is read.
 */
public class ResultInfo<T> {
}
