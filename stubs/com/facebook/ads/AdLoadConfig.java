package com.facebook.ads;

/**
 * Stand-in for an ad's load settings and their builder: the listener the load answers.
 */
public class AdLoadConfig<L extends AdListener> {
    L mListener;

    public AdLoadConfig<L> withAdListener(L listener) {
        mListener = listener;
        return this;
    }

    public AdLoadConfig<L> build() {
        return this;
    }
}
