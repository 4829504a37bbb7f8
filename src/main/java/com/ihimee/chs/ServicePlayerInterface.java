package com.ihimee.chs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The player interface that MusicService hands out as its binder. The service runs in the app's
 * own process, so asInterface gives back the local player object itself.
 */
public interface ServicePlayerInterface extends IInterface {

	public static abstract class Stub extends Binder implements ServicePlayerInterface {
		private static final String DESCRIPTOR = "com.ihimee.chs.ServicePlayerInterface";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null for a null binder or one that is not local to this process.
		 */
		public static ServicePlayerInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ServicePlayerInterface) {
				return (ServicePlayerInterface) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
