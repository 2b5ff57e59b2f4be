/*
 * Holds the listener, configuration and SDK that a preference center screen needs, and sets them
 * directly on fields rather than through the arguments bundle. The shared factory sets the
 * listener and the configuration. The SDK stays null until setOtPublishersHeadlessSDK is called.
 */
package com.lansano.otpublishers.headless.UI.fragment;

import android.app.DialogFragment;

import com.lansano.otpublishers.headless.Internal.Event.EventListener;
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;

/**
 * The preference center fragment that the screens prepare with their event listener, configuration
 * and consent store.
 */
public class OtPcFragment extends DialogFragment {
    /**
     * There is one shared Factory instance, which Java reaches as OtPcFragment.factory.
     */
    public static final Factory factory = new Factory();

    private EventListener eventListener;
    private OTConfiguration otConfiguration;
    private OTPublishersHeadlessSDK otPublishersHeadlessSDK;

    public static class Factory {
        public OtPcFragment newInstance(EventListener eventListener, OTConfiguration otConfiguration) {
            OtPcFragment fragment = new OtPcFragment();
            fragment.eventListener = eventListener;
            fragment.otConfiguration = otConfiguration;
            return fragment;
        }
    }

    public OTPublishersHeadlessSDK getOtPublishersHeadlessSDK() {
        return otPublishersHeadlessSDK;
    }

    public void setOtPublishersHeadlessSDK(OTPublishersHeadlessSDK otPublishersHeadlessSDK) {
        this.otPublishersHeadlessSDK = otPublishersHeadlessSDK;
    }
}
