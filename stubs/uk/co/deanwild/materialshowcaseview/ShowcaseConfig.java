package uk.co.deanwild.materialshowcaseview;

/**
 * Stand-in for MaterialShowcaseView's ShowcaseConfig (the library is served by no registry here): the
 * pause before each item of a sequence, and the mask colour of items that set none of their own.
 */
public class ShowcaseConfig {
    /**
     * Only delay and mask colour exist here; the library's ShowcaseConfig also sets shape, shape
     * padding and text colours.
     */
    long delay;
    Integer maskColor;

    public void setDelay(long delayMillis) {
        delay = delayMillis;
    }

    public void setMaskColor(int color) {
        maskColor = color;
    }
}
