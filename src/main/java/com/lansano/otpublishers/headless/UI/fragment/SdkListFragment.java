/*
 * Builds an SDK list screen whose tag travels in the arguments bundle, while the configuration,
 * listener and SDK sit in plain fields. newInstance sets the tag and the configuration. The
 * listener and the SDK stay null until their setters run.
 */
package com.lansano.otpublishers.headless.UI.fragment;

import android.app.DialogFragment;
import android.os.Bundle;

import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;

/**
 * The SDK list fragment that the screens prepare: its tag argument, configuration, consent store
 * and the listener that takes its fragment events.
 */
public class SdkListFragment extends DialogFragment {
    private OTConfiguration otConfiguration;
    private FragmentEventListener listener;
    private OTPublishersHeadlessSDK otPublishersHeadlessSDK;

    public static SdkListFragment newInstance(String fragmentTag, OTConfiguration otConfiguration) {
        SdkListFragment fragment = new SdkListFragment();
        Bundle arguments = new Bundle();
        // The tag is stored under "FRAGMENT_TAG", so a reader must use the same key; a null tag is
        // stored as null.
        arguments.putString("FRAGMENT_TAG", fragmentTag);
        // The framework rejects setArguments once the fragment has been added and its state saved,
        // so it is called here, on the fresh instance.
        fragment.setArguments(arguments);
        // This goes through the same setter that a caller can use later to replace the
        // configuration.
        fragment.setOtConfiguration(otConfiguration);
        return fragment;
    }

    public OTConfiguration getOtConfiguration() {
        return otConfiguration;
    }

    public void setOtConfiguration(OTConfiguration otConfiguration) {
        this.otConfiguration = otConfiguration;
    }

    public FragmentEventListener getListener() {
        return listener;
    }

    public void setListener(FragmentEventListener listener) {
        this.listener = listener;
    }

    public OTPublishersHeadlessSDK getOtPublishersHeadlessSDK() {
        return otPublishersHeadlessSDK;
    }

    public void setOtPublishersHeadlessSDK(OTPublishersHeadlessSDK otPublishersHeadlessSDK) {
        this.otPublishersHeadlessSDK = otPublishersHeadlessSDK;
    }
}
