// Stand-in for the old AdMob SDK's banner view: a View of the banner's size whose loadAd loads an
// ad (see Loader) and whose isReady tells whether one is loaded.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {
    private final AdSize size;
    private final String unitId;
    private boolean loaded;

    public AdView(Activity activity, AdSize size, String unitId) {
        super(activity);
        this.size = size;
        this.unitId = unitId;
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    @Override
    public void loadAd(AdRequest request) {
        // The view stays blank in this stub, since loading only sets the flag, while the SDK fills
        // the view with the loaded ad.
        Loader.load(this, unitId, request, null, new Runnable() {
            public void run() {
                loaded = true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (size.width * density), widthSpec),
                resolveSize((int) (size.height * density), heightSpec));
    }
}
