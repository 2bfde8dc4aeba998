// Stand-in for MaterialShowcaseView (guided-tour popups), which cannot be had here: written from its callers.
package i9;

/**
 * Stand-in for MaterialShowcaseView's ShowcaseConfig (the library is not available here), under
 * the name its callers use: a = the delay in milliseconds before each step of a sequence shows.
 */
public class p_2 {
    public long a = 0L;
}
