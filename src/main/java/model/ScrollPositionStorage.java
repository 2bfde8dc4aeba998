package model;

/**
 * Vertical scroll offset of the reading page being read; the pages write it as they scroll and
 * the reading screen resets it when it comes back.
 */
public class ScrollPositionStorage {
    public static int position;
}
