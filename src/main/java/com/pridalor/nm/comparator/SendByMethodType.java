/*
 * Holds the settings and widget references for one send-by method option, and orders options by
 * ascending sequence value.
 */
package com.pridalor.nm.comparator;

import android.widget.Button;
import android.widget.ImageView;

public class SendByMethodType implements Comparable<SendByMethodType> {

    public int sequence;
    public int method;
    public int btnImg;
    public int checkImg;
    public int serverTag;
    public Boolean exists, askFor, enabled;
    public int methodApp;
    public ImageView checkIV, btnIV;
    public Button btn;
    public int tag;
    public String label;


    public void init(int tag, String label, int btnImg, int checkImg, int serverTag, int method, int methodApp, int sequence){
        // Calling init resets the three flags to false and clears the button and both image view
        // references, so a reused instance drops any earlier widgets.
        this.exists = false;
        this.askFor = false;
        this.enabled = false;
        this.btn = null;
        this.tag = tag;
        this.btnImg = btnImg;
        this.sequence = sequence;
        this.serverTag = serverTag;
        this.label = label;
        this.checkImg = checkImg;
        this.method = method;
        this.methodApp = methodApp;
        this.checkIV = null;
        this.btnIV = null;

    }

    @Override
    public int compareTo(SendByMethodType o) {
        // For sequences 2 and 5 this returns -3, so the option with sequence 2 sorts first.
        return this.sequence - o.sequence;
    }
}
