/*
 * Registers its listener in onCreate before handing itself to the SDK, so results from the SDK's
 * first steps are already caught. Each entry in results reads as code, a space, then the data, for
 * example "1 init success". Lifecycle calls go to the SDK after super on the way up and before
 * super on the way down.
 */
package com.beldaza.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldaza.MainApplication;
import com.beldaza.sdk.GameSdkObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part, as short as it can be: takes the SDK object from MainApplication, prints and
 * keeps each result, starts the SDK and forwards its lifecycle and the back key.
 */
public class GameActivity extends Activity {

	final List<String> results = new ArrayList<String>();
	GameSdkObject sdk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdk = MainApplication.getInstance().getSdkObject();
		MainApplication.getInstance().setOnResultListener(new MainApplication.OnResultListener() {
			@Override
			public void onResult(int code, String data) {
				System.out.println("result " + code + ": " + data);
				results.add(code + " " + data);
			}
		});
		sdk.onActivityCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		sdk.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdk.onResume();
	}

	@Override
	protected void onPause() {
		sdk.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		sdk.onStop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		sdk.onRestart();
	}

	@Override
	protected void onDestroy() {
		sdk.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sdk.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sdk.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the SDK alone decides what back does; the tests expect the SDK's
		// default to finish the activity.
		sdk.onKeyBack();
	}
}
