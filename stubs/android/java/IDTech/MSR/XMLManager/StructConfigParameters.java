// Stand-in for the IDTech UniMag SDK's StructConfigParameters: the audio profile of a phone model
// that a reader connects with.
package IDTech.MSR.XMLManager;

public class StructConfigParameters {

    private short directionOutputWave;
    private int frequenceInput;
    private int frequenceOutput;
    private int recordBufferSize;
    private int recordReadBufferSize;
    private int waveDirection;
    private short highThreshold;
    private short lowThreshold;
    private short min;
    private short max;
    private int baudRate;
    private short preAmbleFactor;
    private byte shuttleChannel;
    private short forceHeadsetPlug;
    private short useVoiceRecognition;
    private short volumeLevelAdjust;
    private String modelNumber;

    public short getDirectionOutputWave() {
        return directionOutputWave;
    }

    public void setDirectionOutputWave(short directionOutputWave) {
        this.directionOutputWave = directionOutputWave;
    }

    public int getFrequenceInput() {
        return frequenceInput;
    }

    public void setFrequenceInput(int frequenceInput) {
        this.frequenceInput = frequenceInput;
    }

    public int getFrequenceOutput() {
        return frequenceOutput;
    }

    public void setFrequenceOutput(int frequenceOutput) {
        this.frequenceOutput = frequenceOutput;
    }

    public int getRecordBufferSize() {
        return recordBufferSize;
    }

    public void setRecordBufferSize(int recordBufferSize) {
        this.recordBufferSize = recordBufferSize;
    }

    public int getRecordReadBufferSize() {
        return recordReadBufferSize;
    }

    public void setRecordReadBufferSize(int recordReadBufferSize) {
        this.recordReadBufferSize = recordReadBufferSize;
    }

    public int getWaveDirection() {
        return waveDirection;
    }

    public void setWaveDirection(int waveDirection) {
        this.waveDirection = waveDirection;
    }

    public short gethighThreshold() {
        return highThreshold;
    }

    public void sethighThreshold(short highThreshold) {
        this.highThreshold = highThreshold;
    }

    public short getlowThreshold() {
        return lowThreshold;
    }

    public void setlowThreshold(short lowThreshold) {
        this.lowThreshold = lowThreshold;
    }

    public short getMin() {
        return min;
    }

    public void setMin(short min) {
        this.min = min;
    }

    public short getMax() {
        return max;
    }

    public void setMax(short max) {
        this.max = max;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public short getPreAmbleFactor() {
        return preAmbleFactor;
    }

    public void setPreAmbleFactor(short preAmbleFactor) {
        this.preAmbleFactor = preAmbleFactor;
    }

    public byte getShuttleChannel() {
        return shuttleChannel;
    }

    public void setShuttleChannel(byte shuttleChannel) {
        this.shuttleChannel = shuttleChannel;
    }

    public short getForceHeadsetPlug() {
        return forceHeadsetPlug;
    }

    public void setForceHeadsetPlug(short forceHeadsetPlug) {
        this.forceHeadsetPlug = forceHeadsetPlug;
    }

    public short getUseVoiceRecognition() {
        return useVoiceRecognition;
    }

    public void setUseVoiceRecognition(short useVoiceRecognition) {
        this.useVoiceRecognition = useVoiceRecognition;
    }

    public short getVolumeLevelAdjust() {
        return volumeLevelAdjust;
    }

    public void setVolumeLevelAdjust(short volumeLevelAdjust) {
        this.volumeLevelAdjust = volumeLevelAdjust;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }
}
