package com.nd.hilauncherdev.framework.db;

/**
 * Stand-in for the launcher's download library (outside code that can't be had here): 
 * the library's task database class, which a service names; the stand-in keeps tasks in memory.
 */
public class BaseDataBase {
}
