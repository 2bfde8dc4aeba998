// Stand-in for MaterialShowcaseView (guided-tour popups), which cannot be had here: written from its callers.
package uk.co.deanwild.materialshowcaseview;

/**
 * Stand-in for MaterialShowcaseView's ShowcaseConfig (the library is not available here): the
 * delay in milliseconds before each step of a sequence shows.
 */
public class ShowcaseConfig {
    private long delay = 0L;

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
