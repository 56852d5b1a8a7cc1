package com.dalneno.corelib.config;

/**
 * 标记接口
 */
public interface OperationMarker {

}
