// Stand-in for the APK expansion downloader library, written from this project's callers.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * Client side of the connection to the download service.
 */
public interface IStub
{
    void connect(Context c);

    void disconnect(Context c);

    /**
     * The Messenger the service sends state and progress to.
     */
    Messenger getMessenger();
}
