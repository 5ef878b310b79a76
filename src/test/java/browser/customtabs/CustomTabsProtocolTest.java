package browser.customtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The service proxy against a stand-in browser binder, and the callback stub fed as a browser would. */
@RunWith(RobolectricTestRunner.class)
public class CustomTabsProtocolTest {

    /** Plays the browser's service: reads what the proxy sent and answers with a result or an exception. */
    static class BrowserBinder extends Binder {
        final List<String> received = new ArrayList<>();
        int result = 1;
        RuntimeException failure;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(CustomTabsService.DESCRIPTOR);
            int offset = code - FIRST_CALL_TRANSACTION;
            String call;
            if (offset == 1) {
                call = "warmup " + data.readLong();
            } else {
                call = (data.readStrongBinder() != null ? "callback" : "no callback");
                if (offset == 2) {
                    call = "newSession " + call;
                } else if (offset == 10) {
                    call = "mayLaunchUrl " + call + " " + nullable(data, Uri.CREATOR) + " " + extras(data);
                } else if (offset == 7) {
                    call = "postMessage " + call + " " + data.readString() + " " + extras(data);
                } else if (offset == 6) {
                    call = "requestPostMessageChannel " + call + " " + nullable(data, Uri.CREATOR);
                } else if (offset == 9) {
                    call = "validateRelationship " + call + " " + extras(data);
                } else {
                    call = "unknown " + offset;
                }
            }
            received.add(call);
            if (failure != null) {
                reply.writeException(failure);
            } else {
                reply.writeNoException();
                reply.writeInt(result);
            }
            return true;
        }
    }

    static Object nullable(Parcel data, android.os.Parcelable.Creator<?> creator) {
        return data.readInt() != 0 ? creator.createFromParcel(data) : null;
    }

    static String extras(Parcel data) {
        Bundle bundle = (Bundle) nullable(data, Bundle.CREATOR);
        return bundle == null ? "null" : bundle.getString("k");
    }

    /** An app's callback that records what the browser called. */
    static class RecordingCallback extends CustomTabsCallback.CallbackStub {
        final List<String> calls = new ArrayList<>();

        private void record(String call, Bundle extras) {
            calls.add(call + (extras == null ? "" : " " + extras.getString("k")));
        }

        @Override public void onNavigationEvent(int navigationEvent, Bundle extras) { record("navigation " + navigationEvent, extras); }
        @Override public void onExtraCallback(String callbackName, Bundle args) { record("extra " + callbackName, args); }
        @Override public void onPostMessage(String message, Bundle extras) { record("post " + message, extras); }
        @Override public void onRelationshipValidationResult(int relation, Uri origin, boolean result, Bundle extras) {
            record("relation " + relation + " " + origin + " " + result, extras);
        }
        @Override public Bundle onExtraCallbackWithResult(String callbackName, Bundle args) {
            record("extraWithResult " + callbackName, args);
            return bundle("answer");
        }
        @Override public void onActivityResized(int height, int width, Bundle extras) { record("resized " + height + "x" + width, extras); }
        @Override public void onActivityLayout(int top, int bottom, int y, int x, int scrolling, Bundle extras) {
            record("layout " + top + " " + bottom + " " + y + " " + x + " " + scrolling, extras);
        }
        @Override public void onMinimized(Bundle extras) { record("minimized", extras); }
        @Override public void onUnminimized(Bundle extras) { record("unminimized", extras); }
        @Override public void onMessageChannelReady(Bundle extras) { record("channelReady", extras); }
        @Override public void onWarmupCompleted(Bundle extras) { record("warmupCompleted", extras); }
    }

    static Bundle bundle(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("k", value);
        return bundle;
    }

    @Test
    public void asInterfaceGivesNullLocalOrProxy() {
        assertNull(CustomTabsService.ServiceStub.asInterface(null));
        CustomTabsService local = new CustomTabsService.ServiceStub() {
            @Override public boolean newSession(CustomTabsCallback callback) { return false; }
            @Override public boolean warmup(long flags) { return false; }
            @Override public boolean mayLaunchUrl(CustomTabsCallback callback, Uri url, Bundle extras) { return false; }
            @Override public int postMessage(CustomTabsCallback callback, String message, Bundle extras) { return 0; }
            @Override public boolean requestPostMessageChannel(CustomTabsCallback callback, Uri origin) { return false; }
            @Override public boolean validateRelationship(CustomTabsCallback callback, Bundle extras) { return false; }
            @Override public IBinder asBinder() { return this; }
        };
        Binder sameProcess = new Binder();
        sameProcess.attachInterface(local, CustomTabsService.DESCRIPTOR);
        assertSame(local, CustomTabsService.ServiceStub.asInterface(sameProcess));
        BrowserBinder remote = new BrowserBinder();
        assertSame(remote, CustomTabsService.ServiceStub.asInterface(remote).asBinder());
    }

    @Test
    public void proxyCallsWriteTheirArgumentsAndReadTheReply() throws RemoteException {
        BrowserBinder browser = new BrowserBinder();
        CustomTabsService service = CustomTabsService.ServiceStub.asInterface(browser);
        RecordingCallback callback = new RecordingCallback();

        assertTrue(service.warmup(7L));
        assertTrue(service.newSession(callback));
        assertTrue(service.mayLaunchUrl(callback, Uri.parse("https://example.com/a"), bundle("x")));
        assertTrue(service.mayLaunchUrl(callback, null, null));
        browser.result = 0;
        assertEquals(0, service.postMessage(callback, "hello", null));
        assertFalse(service.requestPostMessageChannel(callback, Uri.parse("https://origin.example")));
        browser.result = 2;
        assertEquals(2, service.postMessage(callback, "again", bundle("y")));
        assertTrue(service.validateRelationship(callback, bundle("z")));

        assertEquals(List.of(
                "warmup 7",
                "newSession callback",
                "mayLaunchUrl callback https://example.com/a x",
                "mayLaunchUrl callback null null",
                "postMessage callback hello null",
                "requestPostMessageChannel callback https://origin.example",
                "postMessage callback again y",
                "validateRelationship callback z"), browser.received);

        browser.failure = new SecurityException("not allowed");
        try {
            service.warmup(0L);
            fail("the reported exception is rethrown");
        } catch (SecurityException expected) {
            assertEquals("not allowed", expected.getMessage());
        }
    }

    /** Sends one call to the stub as a browser would: the token, then the arguments. */
    private static boolean send(CustomTabsCallback.CallbackStub stub, int offset, Consumer<Parcel> arguments, Parcel reply) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(CustomTabsCallback.DESCRIPTOR);
        arguments.accept(data);
        data.setDataPosition(0);
        return stub.transact(Binder.FIRST_CALL_TRANSACTION + offset, data, reply, 0);
    }

    private static void writeExtras(Parcel data, String value) {
        data.writeInt(1);
        bundle(value).writeToParcel(data, 0);
    }

    @Test
    public void callbackStubDecodesEachCode() throws RemoteException {
        RecordingCallback callback = new RecordingCallback();
        Parcel reply = Parcel.obtain();
        send(callback, 1, d -> { d.writeInt(5); writeExtras(d, "a"); }, reply);
        send(callback, 2, d -> { d.writeString("name"); d.writeInt(0); }, reply);
        send(callback, 3, d -> writeExtras(d, "b"), reply);
        send(callback, 4, d -> { d.writeString("msg"); writeExtras(d, "c"); }, reply);
        send(callback, 5, d -> { d.writeInt(2); d.writeInt(1); Uri.writeToParcel(d, Uri.parse("https://o.example")); d.writeInt(1); d.writeInt(0); }, reply);
        send(callback, 7, d -> { d.writeInt(640); d.writeInt(480); writeExtras(d, "d"); }, reply);
        send(callback, 8, d -> writeExtras(d, "e"), reply);
        send(callback, 9, d -> { for (int i = 1; i <= 5; i++) d.writeInt(i); writeExtras(d, "f"); }, reply);
        send(callback, 10, d -> writeExtras(d, "g"), reply);
        send(callback, 11, d -> d.writeInt(0), reply);
        assertEquals(List.of("navigation 5 a", "extra name", "channelReady b", "post msg c",
                "relation 2 https://o.example true", "resized 640x480 d", "warmupCompleted e",
                "layout 1 2 3 4 5 f", "minimized g", "unminimized"), callback.calls);

        Parcel resultReply = Parcel.obtain();
        send(callback, 6, d -> { d.writeString("ask"); writeExtras(d, "h"); }, resultReply);
        resultReply.setDataPosition(0);
        resultReply.readException();
        assertEquals("answer", extras(resultReply));
        assertEquals("extraWithResult ask h", callback.calls.get(callback.calls.size() - 1));
    }

    @Test
    public void callbackStubAnswersTheDescriptorAndHandsUnknownCodesToBinder() throws RemoteException {
        RecordingCallback callback = new RecordingCallback();
        Parcel reply = Parcel.obtain();
        assertTrue(callback.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0));
        reply.setDataPosition(0);
        assertEquals(CustomTabsCallback.DESCRIPTOR, reply.readString());

        assertFalse(send(callback, 50, d -> { }, Parcel.obtain()));
    }
}
