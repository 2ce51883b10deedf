/*
 * Declares the callback side of a Binder interface and a nested stub that turns each incoming
 * transaction into a call on one of the six abstract methods. onTransact reads the arguments from
 * the request Parcel in the same fixed order the sender wrote them. It passes them to the subclass
 * implementation and then writes an empty-exception header to the reply. Each nullable Parcelable
 * travels as an int presence flag followed by the object, so a zero flag yields null. Subclasses
 * supply the callback bodies, and the stub owns the wire format and the interface descriptor.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CustomTabsCallback extends IInterface {

    void extraCallback(String string, Bundle bundle);
    Bundle extraCallbackWithResult(String string, Bundle bundle);
    void onMessageChannelReady(Bundle bundle);
    void onNavigationEvent(int navigationEvent, Bundle bundle);
    void onPostMessage(String message, Bundle bundle);
    void onRelationshipValidationResult(int relation, Uri requestedOrigin, boolean result, Bundle bundle);

    abstract class CustomTabsCallbackStub extends Binder implements CustomTabsCallback {

        public CustomTabsCallbackStub() {
            // Registering the descriptor lets queryLocalInterface on this binder return this
            // object to same-process callers instead of a proxy.
            attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so this same object is what gets handed to the remote
            // side.
            return this;
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the platform's descriptor query, and answering with the
                // descriptor lets a caller check which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("android.support.customtabs.ICustomTabsCallback");
                    return true;
                }
                // Each numeric code selects one method, and the sender must use the same numbering
                // and argument order or values would be read as the wrong types.
                case 2: {
                    // enforceInterface consumes the descriptor token written first and throws
                    // SecurityException if it differs, so the reads that follow start at the real
                    // arguments.
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    int navigationEvent;
                    navigationEvent = data.readInt();
                    Bundle extras;
                    // An int flag precedes each nullable Bundle: nonzero means a Bundle follows,
                    // and zero means null with nothing more to read.
                    if ((0 != data.readInt())) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    this.onNavigationEvent(navigationEvent, extras);
                    // This writes the no-exception header that the caller's readException expects;
                    // these one-way callbacks write nothing after it.
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    String callbackName;
                    callbackName = data.readString();
                    Bundle args;
                    if ((0 != data.readInt())) {
                        args = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        args = null;
                    }
                    this.extraCallback(callbackName, args);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    Bundle extras;
                    if ((0 != data.readInt())) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    this.onMessageChannelReady(extras);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    String message;
                    message = data.readString();
                    Bundle extras;
                    if ((0 != data.readInt())) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    this.onPostMessage(message, extras);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    int relation;
                    // Reads follow the written order: relation int, Uri flag plus Uri, result as
                    // an int, then Bundle flag plus Bundle.
                    relation = data.readInt();
                    Uri requestedOrigin;
                    if ((0 != data.readInt())) {
                        requestedOrigin = Uri.CREATOR.createFromParcel(data);
                    } else {
                        requestedOrigin = null;
                    }
                    boolean result;
                    // Booleans travel as ints, so 0 reads as false and any other value, for
                    // example 1, reads as true.
                    result = (0 != data.readInt());
                    Bundle extras;
                    if ((0 != data.readInt())) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    this.onRelationshipValidationResult(relation, requestedOrigin, result, extras);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    String callbackName;
                    callbackName = data.readString();
                    Bundle args;
                    if ((0 != data.readInt())) {
                        args = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        args = null;
                    }
                    // Only this code returns data: after the no-exception header comes a 1 plus
                    // the Bundle, or a lone 0 when the implementation returns null.
                    Bundle result = this.extraCallbackWithResult(callbackName, args);
                    reply.writeNoException();
                    if ((result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE flags this write as a method return value
                        // rather than an argument.
                        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Other codes go to the Binder base class, which handles its own system codes and
            // otherwise reports the code as unhandled.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
