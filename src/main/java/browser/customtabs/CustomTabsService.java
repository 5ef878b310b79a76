/*
 * Declares the calls this app makes into a custom tabs service, plus a client-side proxy that
 * sends them over Binder. asInterface turns a raw IBinder into a CustomTabsService, either the
 * in-process implementation or a ServiceProxy. Each proxy method takes two pooled Parcels and
 * writes the interface token and its arguments in a fixed order. It then performs a synchronous
 * transact, rethrows any remote exception, reads a single int result and always recycles both
 * parcels. Nullable Uri and Bundle arguments use the presence-flag layout written by
 * ServiceParcelHelper.
 */
package browser.customtabs;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** Client interface to a custom tabs service. */
public interface CustomTabsService extends android.os.IInterface {

  /** Binder interface descriptor. */
  String DESCRIPTOR = "android$support$customtabs$ICustomTabsService".replace('$', '.');

  /** Parcelable helpers for the service proxy. */
  abstract class ServiceParcelHelper {

    /**
     * Writes 0 for null, otherwise 1 followed by the object, so the receiving side can read a flag
     * and decide whether to unparcel.
     */
    private static void writeNullable(Parcel data, Parcelable value, int parcelableWriteFlags) {
      if (value == null) {
        data.writeInt(0);
      } else {
        data.writeInt(1);
        value.writeToParcel(data, parcelableWriteFlags);
      }
    }
  }

  /** Default Binder implementation. */
  abstract class ServiceStub extends android.os.Binder implements CustomTabsService {

    /**
     * These codes must equal the ones the service dispatches on; a mismatch invokes a different
     * remote method.
     */
    static final int TRANSACTION_WARMUP = FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_NEW_SESSION = FIRST_CALL_TRANSACTION + 2;
    private static final int TRANSACTION_REQUEST_POST_MESSAGE_CHANNEL =
        FIRST_CALL_TRANSACTION + 6;
    private static final int TRANSACTION_POST_MESSAGE = FIRST_CALL_TRANSACTION + 7;
    private static final int TRANSACTION_VALIDATE_RELATIONSHIP = FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_MAY_LAUNCH_URL = FIRST_CALL_TRANSACTION + 10;

    public static CustomTabsService asInterface(android.os.IBinder obj) {
      // A null binder yields null rather than a proxy, so callers must handle a missing service.
      if (obj == null) {
        return null;
      }
      // When the service lives in this process, its registered local object is returned directly
      // and no parceling happens.
      final android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof CustomTabsService) {
        return (CustomTabsService) iin;
      }
      // Otherwise every call is marshalled across processes through a proxy around the binder.
      return new ServiceProxy(obj);
    }

    /** Proxy implementation of {@link CustomTabsService}. */
    private static class ServiceProxy implements CustomTabsService {

      /**
       * The remote binder that every transaction is sent through.
       */
      private android.os.IBinder remote;

      ServiceProxy(android.os.IBinder remote) {
        this.remote = remote;
      }

      @Override
      public android.os.IBinder asBinder() {
        // Returns the wrapped remote binder, not this proxy.
        return remote;
      }

      @Override
      public boolean warmup(long flags) throws android.os.RemoteException {
        final android.os.Parcel data = android.os.Parcel.obtain();
        final android.os.Parcel reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          // The token lets the receiving stub's enforceInterface confirm the parcel is meant for
          // this interface; it must be written first.
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeLong(flags);
          // Flag 0 makes the call synchronous, so reply holds the result once transact returns.
          remote.transact(TRANSACTION_WARMUP, data, reply, 0);
          // Rethrows an exception the service reported, before the result is read.
          reply.readException();
          // The int result becomes a boolean, with any non-zero value meaning true.
          _result = (0 != reply.readInt());
        } finally {
          // Recycling in finally returns both parcels to the pool even when transact or
          // readException throws.
          reply.recycle();
          data.recycle();
        }
        return _result;
      }

      @Override
      public boolean newSession(CustomTabsCallback callback) throws android.os.RemoteException {
        final android.os.Parcel data = android.os.Parcel.obtain();
        final android.os.Parcel reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // The callback's binder is written so the service can call back into this app through
          // it.
          data.writeStrongInterface(callback);
          remote.transact(TRANSACTION_NEW_SESSION, data, reply, 0);
          reply.readException();
          _result = (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
        return _result;
      }

      @Override
      public boolean mayLaunchUrl(CustomTabsCallback callback, Uri url, Bundle extras)
              throws android.os.RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongInterface(callback);
          // URL and extras are each written as a presence flag followed by the value, so the
          // service can tell null from present.
          ServiceParcelHelper.writeNullable(data, url, 0);
          ServiceParcelHelper.writeNullable(data, extras, 0);
          remote.transact(TRANSACTION_MAY_LAUNCH_URL, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int postMessage(CustomTabsCallback callback, String message, Bundle extras)
              throws android.os.RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongInterface(callback);
          data.writeString(message);
          ServiceParcelHelper.writeNullable(data, extras, 0);
          remote.transact(TRANSACTION_POST_MESSAGE, data, reply, 0);
          reply.readException();
          // The raw int from the service is returned unchanged, unlike the boolean calls.
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean requestPostMessageChannel(CustomTabsCallback callback, Uri postMessageOrigin)
              throws android.os.RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongInterface(callback);
          // The origin goes in presence-flag form, so a null origin is sent as a single 0.
          ServiceParcelHelper.writeNullable(data, postMessageOrigin, 0);
          remote.transact(TRANSACTION_REQUEST_POST_MESSAGE_CHANNEL, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean validateRelationship(
          CustomTabsCallback callback,
          Bundle extras)
          throws android.os.RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongInterface(callback);
          // Only the callback and extras are sent for this call, in that order.
          ServiceParcelHelper.writeNullable(data, extras, 0);
          remote.transact(TRANSACTION_VALIDATE_RELATIONSHIP, data, reply, 0);
          reply.readException();
          return 0 != reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }

  /**
   * Returns the service's boolean answer after registering the callback as the session's channel
   * back to this app.
   */
  boolean newSession(CustomTabsCallback callback) throws android.os.RemoteException;

  /**
   * Passes flags through to the service and returns its boolean answer.
   */
  boolean warmup(long flags) throws android.os.RemoteException;

  /**
   * URL and extras may be null; both are sent in presence-flag form.
   */
  boolean mayLaunchUrl(CustomTabsCallback callback, Uri url, Bundle extras)
          throws android.os.RemoteException;

  /** Returns the result code reported by the service. */
  int postMessage(CustomTabsCallback callback, String message, Bundle extras)
          throws android.os.RemoteException;

  /**
   * Returns true when the service reports a non-zero result.
   */
  boolean requestPostMessageChannel(CustomTabsCallback callback, Uri postMessageOrigin)
          throws android.os.RemoteException;

  /**
   * Returns true when the service reports a non-zero result.
   */
  boolean validateRelationship(
      CustomTabsCallback callback,
      Bundle extras)
      throws android.os.RemoteException;
}
