/*
 * Drives a uniMag card reader, turning the reader library's callbacks into a Status value and
 * Callbacks events. The owner calls onCreate, then onResume and onPause around active use, and
 * onDestroy at the end; beginSwipe asks the reader to wait for a card. onCreate copies the bundled
 * XML configuration into app storage and loads it on a background thread. When the reader reports
 * failure index 2, a profile saved for this device model is reused or auto-configuration is
 * started, and a profile found that way is stored by model and connected to after half a second.
 * Swiped data is turned into a Tender and passed to the callbacks.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.UniMagTools.uniMagReaderToolsMsg;
import IDTech.MSR.uniMag.UniMagTools.uniMagSDKTools;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bluefin.models.Tender;
import com.bluefin.swiper.BluefinSwiper;
import com.bluefin.swiper.UniMagSwiper;
import com.bluefin.swiper.unimag.CardData;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.AutoConfigDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class UniMagSwipe implements uniMagReaderMsg, uniMagReaderToolsMsg {

    private static final String CONFIG_PATH = "idt_unimagcfg_default.xml";
    public static enum Status {DISCONNECTED, DOWNLOAD, COMPLETED, CONNECTING, CONNECTED, READY_FOR_CARD, PROCESSING, ERROR}
    /**
     * mHandler posts to the main looper. handler binds to the looper of the thread that builds
     * this object, which must have one or the Handler constructor throws.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Handler handler = new Handler();
    private uniMagReader mReader;
    private Context mContext;
    private StructConfigParameters profile;
    /**
     * Stays null until the first status change, so the timeout check below also handles a reader
     * that has reported nothing yet.
     */
    protected Status mStatus;
    protected Callbacks mCallbacks;

    UniMagSwipe(Context aContext) {
        mContext = aContext;
    }

    public static UniMagSwipe with(Context aContext) {
        return new UniMagSwipe(aContext);
    }

    public void onCreate() {
        mReader = new uniMagReader(this, mContext, uniMagReader.ReaderType.UM_II);
        loadConfig();
        uniMagSDKTools firmwareUpdateTool = new uniMagSDKTools(this, mContext);
        firmwareUpdateTool.setUniMagReader(mReader);
        // Gives the reader the SDK tools proxy; the tools report back through this object's
        // uniMagReaderToolsMsg methods.
        mReader.setSDKToolProxy(firmwareUpdateTool.getSDKToolProxy());
    }

    public void onResume() {
        // Listening starts 500 ms after resume, on the main looper.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mReader.registerListen();
            }
        }, 500);
    }

    public void onPause() {
        // A registration still pending from onResume is dropped; the next onResume posts it again.
        mHandler.removeCallbacksAndMessages(null);
        mReader.unregisterListen();
    }

    protected void setStatus(Status aStatus) {
        // The status is stored before the callback runs, so the listener and later checks such as
        // onReceiveMsgTimeout see the new value.
        mStatus = aStatus;
        if (mCallbacks != null) {
            mCallbacks.onStatusChange(aStatus);
        }
    }

    public void setCallbacks(Callbacks aCallbacks) {
        mCallbacks = aCallbacks;
    }

    /**
     * Leaves mReader null, after dropping a registration still pending from onResume; the reader
     * must be created again with onCreate before further use.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mReader.stopSwipeCard();
        mReader.release();
        mReader = null;
    }

    private void loadConfig() {
        // configPath is null if the copy failed; the reader is then given that null as its file
        // name.
        final String configPath = copyConfigFile();
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mReader.setXMLFileNameWithPath(configPath);
                    mReader.loadingConfigurationXMLFile(true);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the raw config resource into private app storage, deleting any earlier copy first,
     * and returns the copy's absolute path. Returns null if any step throws or the file is not
     * there afterwards.
     */
    private String copyConfigFile() {
        String fileNameWithPath = CONFIG_PATH;
        try {
            InputStream in = mContext.getResources().openRawResource(R.raw.idt_unimagcfg_default);

            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            mContext.deleteFile(fileNameWithPath);
            try (FileOutputStream fout = mContext.openFileOutput(fileNameWithPath, Context.MODE_PRIVATE)) {
                fout.write(buffer);
            }

            File fileDir = mContext.getFilesDir();
            // Rebuilds the getFilesDir path from its parent and name, then appends the file name,
            // which points to where openFileOutput wrote.
            fileNameWithPath = fileDir.getParent() + File.separator + fileDir.getName();
            fileNameWithPath += File.separator + CONFIG_PATH;
        } catch (Exception e) {
            e.printStackTrace();
            fileNameWithPath = null;
        }

        // Also covers the null path left by the catch above, since isFileExist returns false for
        // null.
        if (!isFileExist(fileNameWithPath))
            fileNameWithPath = null;

        return fileNameWithPath;
    }

    private boolean isFileExist(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    public BluefinSwiper.Type getType() {
        return BluefinSwiper.Type.UNI_MAG;
    }

    public void beginSwipe() {
        mReader.startSwipeCard();
    }

    /**
     * uniMag interface delegate
     */

    public interface Callbacks {
        void onStatusChange(Status aStatus);

        void onTimeOut(String aMessage);

        void onCardData(Tender aTender);

        void onDownloading(int percent);
    }

    @Override
    public void onReceiveMsgToConnect() {
        setStatus(Status.CONNECTING);
    }

    @Override
    public void onReceiveMsgConnected() {
        setStatus(Status.CONNECTED);
    }

    @Override
    public void onReceiveMsgToCalibrateReader() {

    }

    @Override
    public void onReceiveMsgDisconnected() {
        setStatus(Status.DISCONNECTED);
    }

    @Override
    public void onReceiveMsgTimeout(String strTimeoutMsg) {
        // The timeout reaches the callbacks only while a card is being processed; in every case
        // the status falls back to CONNECTED.
        if (mCallbacks != null && mStatus != null && mStatus == Status.PROCESSING) {
            mCallbacks.onTimeOut(strTimeoutMsg);
        }
        setStatus(Status.CONNECTED);
    }

    @Override
    public void onReceiveMsgToSwipeCard() {
        setStatus(Status.READY_FOR_CARD);
    }

    @Override
    public void onReceiveMsgCommandResult(int commandID, byte[] cmdReturn) {

    }

    @Override
    public void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData) {
        // The status is reset before the data is handed on, so the callback already sees the
        // reader as connected.
        setStatus(Status.CONNECTED);
        if (mCallbacks != null) {
            mCallbacks.onCardData(UniMagSwiper.from(new CardData(cardData)));
        }
    }

    @Override
    public void onReceiveMsgProcessingCardData() {
        setStatus(Status.PROCESSING);
    }

    @Override
    public void onReceiveMsgSDCardDFailed(String strMSRData) {
        setStatus(Status.ERROR);
    }

    @Override
    public void onReceiveMsgFailureInfo(int index, String strMessage) {
        Log.e("UniMagSwipe", "Error(" + index + "): " + strMessage);
        // For index 2, the profile stored for Build.MODEL is used if there is one; otherwise
        // auto-config runs with a fresh copy of the config file. Every other index sets ERROR.
        if (index == 2) {
            StructConfigParameters configParameters = AutoConfigDB.getInstance(mContext).getConfigParameters(Build.MODEL);
            if (configParameters == null) {
                // Auto-config is skipped once onDestroy has cleared mReader.
                if (mReader != null)
                    mReader.startAutoConfig(copyConfigFile(), true);
            } else {
                profile = configParameters;
                handler.postDelayed(doConnectUsingProfile, 500);
            }
        } else {
            setStatus(Status.ERROR);
        }
    }

    /**
     * Shared by the stored-profile path and the auto-config path. It reads the profile field when
     * it runs 500 ms later, and does nothing if the reader has been released by then.
     */
    private Runnable doConnectUsingProfile = new Runnable() {
        @Override
        public void run() {
            if (mReader != null) {
                mReader.connectWithProfile(profile);
            }
        }
    };

    @Override
    public void onReceiveMsgAutoConfigProgress(int progressValue) {
        Log.d("UniMagSwipe", "v = " + progressValue);
        if (mCallbacks != null) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // Progress reaches the callbacks only while the system reports a wired headset as
            // plugged in.
            if (audioManager.isWiredHeadsetOn()) {
                mCallbacks.onDownloading(progressValue);
            }
        }
    }

    @Override
    public void onReceiveMsgAutoConfigProgress(int percent, double result, String profileName) {

    }

    @Override
    public void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile) {
        Log.d("UniMagSwipe", "A profile has been found, trying to connect...");
        // Stores the profile under the device model, so a later failure index 2 connects with it
        // directly instead of running auto-config again.
        AutoConfigDB.getInstance(mContext).addConfigParameter(Build.MODEL, profile);
        this.profile = profile;
        setStatus(Status.COMPLETED);
        // COMPLETED is reported first; the connection attempt follows 500 ms later on handler.
        handler.postDelayed(doConnectUsingProfile, 500);
    }

    @Override
    public void onReceiveMsgUpdateFirmwareProgress(int progressValue) {
    }

    @Override
    public void onReceiveMsgUpdateFirmwareResult(int result) {
    }

    @Override
    public void onReceiveMsgChallengeResult(int returnCode, byte[] data) {

    }

    @Override
    public boolean getUserGrant(int nType, String strMessage) {
        // Grants request types 0, 1, 2 and 4; any other type, 3 for example, is refused.
        boolean ret = false;
        switch (nType) {
            case 0:
                ret = true;
                break;
            case 1:
                ret = true;
                break;
            case 2:
                ret = true;
                break;
            case 4:
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }
}
