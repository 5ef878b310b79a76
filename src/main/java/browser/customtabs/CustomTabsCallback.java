/*
 * Declares the callbacks a custom tabs service delivers to this app over Binder, plus a stub that
 * turns incoming transactions into those calls. A remote caller sends a transaction code and a
 * Parcel of arguments. CallbackStub.onTransact checks the interface token, reads the arguments in
 * a fixed order and calls the matching method, which a concrete subclass implements. Nullable
 * Bundle and Uri arguments travel as an int presence flag followed by the object, and
 * CallbackParcelHelper reads and writes that format. Only onExtraCallbackWithResult sends a value
 * back to the caller.
 */
package browser.customtabs;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** Callbacks that an application can receive from a custom tabs service. */
public interface CustomTabsCallback extends android.os.IInterface {

  /** Binder interface descriptor. */
  String DESCRIPTOR = "android$support$customtabs$ICustomTabsCallback".replace('$', '.');

  /** Default Binder implementation. */
  public static abstract class CallbackStub extends android.os.Binder implements CustomTabsCallback {

    /**
     * Transaction codes are the wire protocol shared with the sending side, so each offset must
     * match what the service uses; changing one routes calls to the wrong method.
     */
    private static final int TRANSACTION_ON_NAVIGATION_EVENT          = FIRST_CALL_TRANSACTION + 1;
    private static final int TRANSACTION_ON_EXTRA_CALLBACK            = FIRST_CALL_TRANSACTION + 2;
    private static final int TRANSACTION_ON_MESSAGE_CHANNEL_READY     = FIRST_CALL_TRANSACTION + 3;
    private static final int TRANSACTION_ON_POST_MESSAGE              = FIRST_CALL_TRANSACTION + 4;
    private static final int TRANSACTION_ON_VALIDATE_RELATIONSHIP     = FIRST_CALL_TRANSACTION + 5;
    private static final int TRANSACTION_ON_EXTRA_CALLBACK_WITH_RESULT= FIRST_CALL_TRANSACTION + 6;
    private static final int TRANSACTION_ON_ACTIVITY_RESIZED          = FIRST_CALL_TRANSACTION + 7;
    private static final int TRANSACTION_ON_ACTIVITY_LAYOUT           = FIRST_CALL_TRANSACTION + 9;
    private static final int TRANSACTION_ON_MINIMIZED                 = FIRST_CALL_TRANSACTION + 10;
    private static final int TRANSACTION_ON_UNMINIMIZED               = FIRST_CALL_TRANSACTION + 11;
    /**
     * Warmup uses offset 8, which falls between activity resized (7) and activity layout (9) even
     * though it is declared last; switch dispatch depends only on the value.
     */
    private static final int TRANSACTION_ON_WARMUP_COMPLETED          = FIRST_CALL_TRANSACTION + 8;


    /** Constructs the Stub and attaches it to the interface. */
    public CallbackStub() {
      // Registering under DESCRIPTOR lets queryLocalInterface return this object directly for
      // callers in the same process, so they skip parceling.
      attachInterface(this, DESCRIPTOR);
    }

    @Override
    public android.os.IBinder asBinder() {
      // The stub is itself the Binder, so it is its own transport object.
      return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
            throws android.os.RemoteException {
      final String descriptor = DESCRIPTOR;
      // Only codes in the user call range carry an interface token, so system codes such as
      // INTERFACE_TRANSACTION are not checked here.
      if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
        // Reads and checks the token the sender wrote with writeInterfaceToken; it must run before
        // any argument is read because the token sits at the front of the parcel.
        data.enforceInterface(descriptor);
      }
      switch (code) {
        // Answers the framework's descriptor query by writing the interface name into the reply.
        case INTERFACE_TRANSACTION:
          reply.writeString(descriptor);
          return true;
        case TRANSACTION_ON_NAVIGATION_EVENT:
          // Arguments are read in parameter order because Java evaluates call arguments left to
          // right, so the parcel layout is int then nullable Bundle.
          onNavigationEvent(data.readInt(),
              (Bundle) CallbackParcelHelper.readNullable(data, Bundle.CREATOR));
          break;
        case TRANSACTION_ON_EXTRA_CALLBACK:
          onExtraCallback(data.readString(),
              (Bundle) CallbackParcelHelper.readNullable(data, Bundle.CREATOR));
          break;
        case TRANSACTION_ON_MESSAGE_CHANNEL_READY:
          onMessageChannelReady((Bundle) CallbackParcelHelper.readNullable(data, Bundle.CREATOR));
          // Writes the no-exception marker so a synchronous caller calling readException sees
          // success; cases without it put nothing in the reply.
          reply.writeNoException();
          break;
        case TRANSACTION_ON_POST_MESSAGE:
          onPostMessage(data.readString(),
              (Bundle) CallbackParcelHelper.readNullable(data, Bundle.CREATOR));
          reply.writeNoException();
          break;
        case TRANSACTION_ON_VALIDATE_RELATIONSHIP:
          // The parcel layout here is int relation, nullable Uri, an int treated as true when
          // non-zero (e.g. 1 gives true, 0 gives false), then a nullable Bundle.
          onRelationshipValidationResult(data.readInt(),
              (Uri) CallbackParcelHelper.readNullable(data, Uri.CREATOR),
              0 != data.readInt(), (Bundle) CallbackParcelHelper.readNullable(data, Bundle.CREATOR));
          break;
        case TRANSACTION_ON_EXTRA_CALLBACK_WITH_RESULT:
          final Bundle _result_on_extra_callback_with_result =
              onExtraCallbackWithResult(data.readString(),
                  (Bundle) CallbackParcelHelper.readNullable(data, Bundle.CREATOR));
          reply.writeNoException();
          // The result Bundle follows the no-exception marker and uses the same presence-flag
          // format, so a null result is sent as a single 0.
          CallbackParcelHelper.writeNullable(reply, _result_on_extra_callback_with_result,
              Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          break;
        case TRANSACTION_ON_ACTIVITY_RESIZED:
          onActivityResized(data.readInt(), data.readInt(),
              (Bundle) CallbackParcelHelper.readNullable(data, Bundle.CREATOR));
          break;
        case TRANSACTION_ON_WARMUP_COMPLETED:
          onWarmupCompleted((Bundle) CallbackParcelHelper.readNullable(data, Bundle.CREATOR));
          break;
        case TRANSACTION_ON_ACTIVITY_LAYOUT:
          // Five ints are read in parameter order, top inset, bottom inset, y, x, scrolling,
          // before the nullable Bundle.
          onActivityLayout(data.readInt(), data.readInt(), data.readInt(), data.readInt(),
              data.readInt(), (Bundle) CallbackParcelHelper.readNullable(data, Bundle.CREATOR));
          break;
        case TRANSACTION_ON_MINIMIZED:
          onMinimized((Bundle) CallbackParcelHelper.readNullable(data, Bundle.CREATOR));
          break;
        case TRANSACTION_ON_UNMINIMIZED:
          onUnminimized((Bundle) CallbackParcelHelper.readNullable(data, Bundle.CREATOR));
          break;
        default:
          // Unknown codes go to Binder's default handling, which decides the return value.
          return super.onTransact(code, data, reply, flags);
      }
      // Returning true tells Binder the transaction was handled.
      return true;
    }
  }

  /** Parcelable helpers for {@link CallbackStub}. */
  abstract class CallbackParcelHelper {

    /**
     * Writes 1 and then the object, or only 0 for null, which is the layout readNullable expects.
     */
    private static void writeNullable(
            final Parcel parcel, final Parcelable value, final int flags) {
      if (value != null) {
        parcel.writeInt(1);
        value.writeToParcel(parcel, flags);
      } else {
        parcel.writeInt(0);
      }
    }

    /**
     * A non-zero flag means an object follows and is built by the given creator; a 0 flag consumes
     * nothing more and yields null.
     */
    private static Object readNullable(final Parcel parcel, final Parcelable.Creator creator) {
      if (parcel.readInt() != 0) {
        return creator.createFromParcel(parcel);
      } else {
        return null;
      }
    }
  }

  void onNavigationEvent(int navigationEvent, Bundle extras);

  void onExtraCallback(String callbackName, Bundle args);

  void onPostMessage(String message, Bundle extras);

  void onRelationshipValidationResult(
      int relation,
      Uri requestedOrigin,
      boolean result,
      Bundle extras);

  /** Returns a Bundle that is written back to the caller. */
  Bundle onExtraCallbackWithResult(String callbackName, Bundle args);

  void onActivityResized(int height, int width, Bundle extras);

  void onActivityLayout(
          int topInset, int bottomInset, int yPosition, int xPosition, int scrolling, Bundle extras);

  void onMinimized(Bundle extras);

  void onUnminimized(Bundle extras);

  void onMessageChannelReady(Bundle extras);

  void onWarmupCompleted(Bundle extras);
}
