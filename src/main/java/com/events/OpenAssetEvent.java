package com.events;

import com.model.AssetVod;
import com.model.CarouselElement;

/**
 * An asset is to be opened after the app restarts through the splash screen.
 */
public class OpenAssetEvent {
    private final AssetVod asset;
    private final CarouselElement carouselElement;

    public OpenAssetEvent(AssetVod asset, CarouselElement carouselElement) {
        this.asset = asset;
        this.carouselElement = carouselElement;
    }

    public AssetVod getAsset() {
        return asset;
    }

    public CarouselElement getCarouselElement() {
        return carouselElement;
    }
}
