// Stand-in for the face-liveness SDK: the answer of its product check.
package library.cdpdata.com.cdplibrary.call;

public interface CallBackListener {
    void onSuccess(String json);

    void onFailure(String msg);
}
