package com.evtanix.cardservice.motion;

import java.util.List;

/**
 * The face-check products enabled for this app key, as the liveness SDK's init reports them.
 */
public class CheckUserModel {
    public List<Object> interfaceProductOne;
}
