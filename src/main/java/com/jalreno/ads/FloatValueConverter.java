package com.jalreno.ads;

class FloatValueConverter implements Mapper {
    final FadeInAnimator banner;

    FloatValueConverter(FadeInAnimator fadeInAnimator) {
        this.banner = fadeInAnimator;
    }

    @Override
    public Object apply(Object obj) {
        return applyFloatValue((String) obj);
    }

    /**
     * Always returns null. A non-numeric string throws NumberFormatException before invalidate
     * runs.
     */
    public Void applyFloatValue(String str) {
        this.banner.owner.arrowAlpha = Float.parseFloat(str);
        this.banner.owner.invalidate();
        return null;
    }
}
