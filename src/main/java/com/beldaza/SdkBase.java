package com.beldaza;

/**
 * 渠道SDK基类
 */
public abstract class SdkBase {

	/** 登录方式 */
	public static class LoginCode {
	}
}
