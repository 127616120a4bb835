package com.obravik.sign.video;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The service the capture screen binds to; its binder hands the running service to the screen.
 */
public class SoundService extends Service {
	private final IBinder binder = new ServiceBinder();

	public class ServiceBinder extends Binder {
		public SoundService getService() {
			return SoundService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
