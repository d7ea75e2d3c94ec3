// Stand-in for the face-liveness SDK's capture screen, a device: on a phone it films the face and
// leaves the capture at IntentUtils.RESULT_PATH + "0.jpg"; here the tester puts it there. It
// answers RESULT_OK when the capture is there, else 3 (the camera could not be opened).
package library.cdpdata.com.cdplibrary;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;

import library.cdpdata.com.cdplibrary.util.IntentUtils;

public class CaptureFaceActivity extends Activity {
    public static final int ERROR_CAMERA = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(new File(IntentUtils.RESULT_PATH + "0.jpg").isFile() ? RESULT_OK : ERROR_CAMERA);
        finish();
    }
}
