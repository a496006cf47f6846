// Stand-in for com.galtenor.assetsonly.EvenTrackHelper, a library the first commit imports but
// does not ship and no registry serves. Its only caller releases it when MainActivity is
// destroyed; nothing here holds anything to release.
package com.galtenor.assetsonly;

import android.content.Context;

public class EvenTrackHelper {
    private static EvenTrackHelper instance;

    public static synchronized EvenTrackHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EvenTrackHelper();
        }
        return instance;
    }

    public void release() {}
}
