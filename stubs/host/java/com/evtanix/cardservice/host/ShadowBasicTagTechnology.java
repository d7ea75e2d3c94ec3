// Stand-in for a phone's NFC controller, host side: Robolectric's own shadow of
// BasicTagTechnology never connects; this empty shadow lets the framework's real code run
// against NfcTagDevice. Listed for the whole suite in robolectric.properties.
package com.evtanix.cardservice.host;

import org.robolectric.annotation.Implements;

@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class ShadowBasicTagTechnology {
}
