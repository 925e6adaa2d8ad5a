// Stand-in for the IDTech UniMag SDK's uniMagReaderMsg: what a reader tells the app.
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

public interface uniMagReaderMsg {
    void onReceiveMsgToConnect();

    void onReceiveMsgConnected();

    void onReceiveMsgToCalibrateReader();

    void onReceiveMsgDisconnected();

    void onReceiveMsgTimeout(String strTimeoutMsg);

    void onReceiveMsgToSwipeCard();

    void onReceiveMsgCommandResult(int commandID, byte[] cmdReturn);

    void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData);

    void onReceiveMsgProcessingCardData();

    void onReceiveMsgSDCardDFailed(String strMSRData);

    void onReceiveMsgFailureInfo(int index, String strMessage);

    void onReceiveMsgAutoConfigProgress(int progressValue);

    void onReceiveMsgAutoConfigProgress(int percent, double result, String profileName);

    void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile);

    boolean getUserGrant(int type, String strMessage);
}
