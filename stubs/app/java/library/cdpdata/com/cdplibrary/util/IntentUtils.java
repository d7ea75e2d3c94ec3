// Stand-in for the face-liveness SDK: where its capture screen leaves the photo ("0.jpg").
package library.cdpdata.com.cdplibrary.util;

import android.os.Environment;

public class IntentUtils {
    public static final String RESULT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cdpdata/";
}
