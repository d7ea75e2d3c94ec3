// Stand-in for the face-liveness SDK: an answer whose data is parsed to a caller's class.
package library.cdpdata.com.cdplibrary.bean;

public class BaseModel {
    public int code;
    public String msg;
    public Object data;
}
