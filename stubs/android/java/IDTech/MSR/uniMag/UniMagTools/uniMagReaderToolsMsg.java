// Stand-in for the IDTech UniMag SDK's uniMagReaderToolsMsg: what the firmware tools tell the app.
package IDTech.MSR.uniMag.UniMagTools;

public interface uniMagReaderToolsMsg {
    void onReceiveMsgUpdateFirmwareProgress(int progressValue);

    void onReceiveMsgUpdateFirmwareResult(int result);

    void onReceiveMsgChallengeResult(int returnCode, byte[] data);
}
