package com.zentarix.read.task;

/**
 * 同步文件
 */
public class SyncTask {
}
