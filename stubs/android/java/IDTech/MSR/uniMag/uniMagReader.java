// Stand-in for the IDTech UniMag SDK's uniMagReader (an audio-jack card reader). No reader is
// plugged in until a test calls attach(); swipe(data) then delivers a card swipe. Messages reach
// the app on the main thread.
package IDTech.MSR.uniMag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import IDTech.MSR.XMLManager.StructConfigParameters;

public class uniMagReader {

    public enum ReaderType {UM_II}

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static uniMagReader sListening;
    private static boolean sAttached;

    private final uniMagReaderMsg mCallback;
    private boolean mConnected;
    private boolean mSwiping;

    public uniMagReader(uniMagReaderMsg callback, Context context, ReaderType type) {
        mCallback = callback;
    }

    /** A test plugs the reader in; a listening reader connects. */
    public static void attach() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                sAttached = true;
                if (sListening != null) {
                    sListening.connect();
                }
            }
        });
    }

    /** A test pulls the reader out. */
    public static void detach() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                sAttached = false;
                if (sListening != null && sListening.mConnected) {
                    sListening.mConnected = false;
                    sListening.mSwiping = false;
                    sListening.mCallback.onReceiveMsgDisconnected();
                }
            }
        });
    }

    /** A test swipes a card with this raw data; it is read only while a swipe was asked for. */
    public static void swipe(final byte[] cardData) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                uniMagReader reader = sListening;
                if (reader != null && reader.mSwiping) {
                    reader.mSwiping = false;
                    reader.mCallback.onReceiveMsgProcessingCardData();
                    reader.mCallback.onReceiveMsgCardData((byte) 0, cardData);
                }
            }
        });
    }

    private void connect() {
        if (!mConnected) {
            mCallback.onReceiveMsgToConnect();
            mConnected = true;
            mCallback.onReceiveMsgConnected();
        }
    }

    public void setXMLFileNameWithPath(String path) {
    }

    public void loadingConfigurationXMLFile(boolean update) {
    }

    public void setSDKToolProxy(Object proxy) {
    }

    public void registerListen() {
        sListening = this;
        if (sAttached) {
            connect();
        }
    }

    public void unregisterListen() {
        if (sListening == this) {
            sListening = null;
        }
    }

    public boolean startSwipeCard() {
        if (!mConnected) {
            return false;
        }
        mSwiping = true;
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSwiping) {
                    mCallback.onReceiveMsgToSwipeCard();
                }
            }
        });
        return true;
    }

    public void stopSwipeCard() {
        mSwiping = false;
    }

    public void release() {
        unregisterListen();
        mConnected = false;
        mSwiping = false;
    }

    /** With a reader plugged in, the profile search finds the default profile at once. */
    public boolean startAutoConfig(String xmlPath, boolean update) {
        if (!sAttached) {
            return false;
        }
        mCallback.onReceiveMsgAutoConfigCompleted(new StructConfigParameters());
        return true;
    }

    public boolean connectWithProfile(StructConfigParameters profile) {
        if (!sAttached || sListening != this) {
            return false;
        }
        connect();
        return true;
    }
}
