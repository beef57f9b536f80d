package com.libs.zxing;

/*
 * 闪光灯状态
 * 文件名称: TorchState.java
 */
public class TorchState {
	 /**
	  * Shared by all scanner instances; it is not saved across process restarts.
	  */
	 public static boolean torchOn = false;
}
