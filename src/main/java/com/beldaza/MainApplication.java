/*
 * Creates the single SDK object when the app process starts and acts as the hub for results. SDK
 * code reaches onResult through the static instance, and the result is passed on to the listener
 * the game registered. The game must register that listener before any result can reach it.
 */
package com.beldaza;

import android.app.Application;
import android.util.Log;

import com.beldaza.sdk.GameSdkObject;

/**
 * 应用入口：创建SDK对象，并把每个结果交给游戏
 */
public class MainApplication extends Application {

	private static final String logTag = MainApplication.class.getSimpleName();
	private static MainApplication instance;
	private GameSdkObject sdkObject;
	private OnResultListener onResultListener;

	/** 游戏接收结果的接口 */
	public interface OnResultListener {
		void onResult(int code, String data);
	}

	public static MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		sdkObject = new GameSdkObject();
		sdkObject.onApplicationStart(this);
	}

	@Override
	public void onTerminate() {
		sdkObject.onApplicationTerminate();
		super.onTerminate();
	}

	public GameSdkObject getSdkObject() {
		return sdkObject;
	}

	public void setOnResultListener(OnResultListener onResultListener) {
		this.onResultListener = onResultListener;
	}

	/**
	 * Results that arrive while no listener is set are only logged, not queued.
	 */
	public void onResult(int code, String data) {
		Log.d(logTag, "onResult code:" + code + ",data:" + data);
		if (onResultListener != null) {
			onResultListener.onResult(code, data);
		}
	}
}
