// Stand-in for the IDTech UniMag SDK's uniMagSDKTools (firmware tools). The app only links them
// to its reader and never updates firmware, so they do nothing.
package IDTech.MSR.uniMag.UniMagTools;

import android.content.Context;

import IDTech.MSR.uniMag.uniMagReader;

public class uniMagSDKTools {

    public uniMagSDKTools(uniMagReaderToolsMsg callback, Context context) {
    }

    public void setUniMagReader(uniMagReader reader) {
    }

    public Object getSDKToolProxy() {
        return this;
    }
}
